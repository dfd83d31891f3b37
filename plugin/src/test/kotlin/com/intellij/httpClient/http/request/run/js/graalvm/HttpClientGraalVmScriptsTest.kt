/*
 * Each test writes an `a.http` file, and in one case JS modules beside it, into a temporary
 * project folder. It runs the file with the `dev` environment and then checks what the local
 * server received and what the launcher printed. Before each test a server starts on a free port,
 * and `http-client.env.json` gets that port as `host`, so `{{host}}` in the request files reaches
 * it; after each test the server is stopped. The server answers by path with XML, with
 * JSON-looking plain text, or with JSON that echoes the decoded query.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.sun.net.httpserver.HttpServer
import host.httpServer
import host.launch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path

/** Pre-request and response handler scripts of `.http` files, run on GraalVM JS through the launcher's `run`. */
class HttpClientGraalVmScriptsTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: HttpServer
  /**
   * One entry per request in arrival order, as `path?rawQuery authorization`; a missing query or
   * header prints as `null`, as in `/login?null null`.
   */
  private val requests = mutableListOf<String>()

  @BeforeEach
  fun startServer() {
    server = httpServer { exchange ->
      val uri = exchange.requestURI
      // The handler runs on the server's thread while the test reads the list after `launch`
      // returns, so each addition locks the list.
      synchronized(requests) { requests += "${uri.path}?${uri.rawQuery} ${exchange.requestHeaders.getFirst("Authorization")}" }
      val (type, body) = when (uri.path) {
        "/xml" -> "application/xml" to """<users><user id="u1">Ann</user><user id="u2">Bob</user></users>"""
        "/text" -> "text/plain" to """{"looks": "like JSON"}"""
        else -> "application/json" to uri.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.joinToString(",", """{"token": "t-1", "args": {""", "}}") {
          val (name, value) = it.split('=').map { part -> URLDecoder.decode(part, Charsets.UTF_8) }
          "\"$name\": \"$value\""
        }
      }
      exchange.responseHeaders.add("Content-Type", type)
      // A length of 0 tells the JDK server to send the body chunked, since its size is not given
      // ahead.
      exchange.sendResponseHeaders(200, 0)
      exchange.responseBody.use { it.write(body.toByteArray()) }
    }
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"param": "p1", "host": "127.0.0.1:${server.address.port}"}}""")
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
  }

  private fun run(text: String): String {
    Files.writeString(dir.resolve("a.http"), text)
    return launch(dir, "run", "a.http", "--env", "dev")
  }

  @Test
  fun `a pre-request script sets a variable from an imported function and the response handler logs what came back`() {
    Files.createDirectories(dir.resolve("lib"))
    // The imports form a chain: `my-utils` by bare name, then `./lib/prefix.js`, then
    // `./separator` with no extension. So `build()` gives `built` + `-` + `p1` = `built-p1`.
    Files.writeString(dir.resolve("my-utils.js"), """
      import {prefix} from './lib/prefix.js';
      export function build() { return prefix() + request.environment.get("param"); }
      export function find(response, name) { return response.body.args[name]; }
    """.trimIndent())
    Files.writeString(dir.resolve("lib/prefix.js"), "import {separator} from './separator';\nexport function prefix() { return 'built' + separator; }\n")
    Files.writeString(dir.resolve("lib/separator.js"), "export const separator = '-';\n")
    val out = run("""
      |< {% import {build} from 'my-utils'; request.variables.set("my-param", build()) %}
      |GET http://{{host}}/echo?my-param={{my-param}}
      |
      |> {% import {find} from 'my-utils'; client.log("found", find(response, "my-param")) %}
      |""".trimMargin())
    assertEquals(listOf("/echo?my-param=built-p1 null"), requests)
    assertTrue(out.contains("found built-p1\n"), out)
  }

  @Test
  fun `client test results show each test by name, a failed one with its assertion message`() {
    val out = run("""
      |GET http://{{host}}/echo
      |
      |> {%
      |  client.test("status is 200", () => client.assert(response.status === 200, "expected 200"));
      |  client.test("is text", () => client.assert(response.contentType.mimeType === "text/plain", "got " + response.contentType.mimeType));
      |%}
      |""".trimMargin())
    val file = "http-client-test://" + dir.resolve("a.http")
    assertTrue(out.contains("Test 'status is 200' ($file:3) passed\nTest 'is text' ($file:4) failed: Error: got application/json\n"), out)
  }

  @Test
  fun `a global variable set by one response handler goes out with the next request`() {
    run("""
      |GET http://{{host}}/login
      |
      |> {% client.global.set("token", response.body.token) %}
      |
      |###
      |GET http://{{host}}/me
      |Authorization: Bearer {{token}}
      |""".trimMargin())
    assertEquals(listOf("/login?null null", "/me?null Bearer t-1"), requests)
  }

  @Test
  fun `an XML response body is a DOM in the handler`() {
    val out = run("""
      |GET http://{{host}}/xml
      |
      |> {% client.log(response.body.documentElement.tagName, response.body.getElementsByTagName("user").length, response.body.getElementById("u2")) %}
      |""".trimMargin())
    assertTrue(out.contains("users 2 <user id=\"u2\">Bob</user>\n"), out)
  }

  @Test
  fun `a failing pre-request script names its line and its request is not sent, nor is a host class found`() {
    val out = run("""
      |< {%
      |  function check() { null.x }
      |  check()
      |%}
      |GET http://{{host}}/thrown
      |
      |###
      |< {%
      |  let = = 1
      |%}
      |GET http://{{host}}/syntax
      |
      |###
      |< {% Java.type("java.lang.System") %}
      |GET http://{{host}}/lookup
      |""".trimMargin())
    assertTrue(requests.isEmpty(), requests.toString())
    // Error traces use the real path, with links resolved, and 1-based lines, unlike the test
    // places above.
    val file = dir.resolve("a.http").toRealPath()
    assertTrue(out.contains("TypeError: Cannot read property 'x' of null\n\tat check ($file:2)\n\tat :module:eval ($file:3)"), out)
    assertTrue(out.contains("SyntaxError: $file:9:"), out)
    assertTrue(out.contains("TypeError: Access to host class java.lang.System is not allowed or does not exist.\n\tat :module:eval ($file:14)"), out)
  }

  @Test
  fun `a JSON body is parsed only when its content type says JSON`() {
    val out = run("""
      |GET http://{{host}}/echo?a=1
      |
      |> {% client.log(typeof response.body, response.body.args.a) %}
      |
      |###
      |GET http://{{host}}/text
      |
      |> {% client.log(typeof response.body, response.body) %}
      |""".trimMargin())
    assertTrue(out.contains("object 1\n"), out)
    // `/text` is served as text/plain, so text that looks like JSON stays a string.
    assertTrue(out.contains("string {\"looks\": \"like JSON\"}\n"), out)
  }

  @Test
  fun `global variables are written back only by a script that ran without error, client exit included`() {
    run("""
      |GET http://{{host}}/one
      |
      |> {% client.global.set("a", "1"); client.exit(); client.global.set("a", "2") %}
      |
      |###
      |GET http://{{host}}/two
      |
      |> {% client.global.set("b", "2"); throw new Error("boom") %}
      |
      |###
      |GET http://{{host}}/three?a={{a}}&b={{b}}
      |""".trimMargin())
    // `client.exit()` ends the first script and keeps `a=1`, and the later set to 2 never runs.
    // The thrown error drops `b`, so `{{b}}` stays literal and goes out percent-encoded.
    assertEquals("/three?a=1&b=%7B%7Bb%7D%7D null", requests.last())
  }
}

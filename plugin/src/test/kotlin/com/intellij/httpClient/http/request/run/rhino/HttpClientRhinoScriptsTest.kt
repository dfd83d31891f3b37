/*
 * The tests run `.http` scripts through the launcher, switched to Rhino by a registry flag placed
 * ahead of `run`. They work against a local server that starts and stops around each test. The
 * server records each request in `requests`; it answers `/xml` with a one-user XML document and
 * any other path with JSON holding a token and the raw query. The last test calls
 * `HttpClientRhinoContext.create` directly rather than through the launcher, to check how many
 * contexts may be open at once.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.concurrency.JobSchedulerImpl
import com.sun.net.httpserver.HttpServer
import host.httpServer
import host.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.mozilla.javascript.Context
import java.nio.file.Files
import java.nio.file.Path
import kotlin.math.max

/** Pre-request and response handler scripts run on Rhino (`--registry http.client.js.rhino=true`) through the launcher's `run`. */
class HttpClientRhinoScriptsTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: HttpServer
  private val requests = mutableListOf<String>()

  @BeforeEach
  fun startServer() {
    server = httpServer { exchange ->
      val uri = exchange.requestURI
      synchronized(requests) { requests += "${uri.path}?${uri.rawQuery} ${exchange.requestHeaders.getFirst("Authorization")}" }
      val xml = uri.path == "/xml"
      // The query is echoed raw, not decoded: `my-param=built-p1` gives `"query":
      // "my-param=built-p1"`, and with no query the interpolated null prints as `null`.
      val body = (if (xml) "<users><user>Ann</user></users>" else """{"token": "t-1", "query": "${uri.rawQuery}"}""").toByteArray()
      exchange.responseHeaders.add("Content-Type", if (xml) "application/xml" else "application/json")
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"param": "p1", "host": "127.0.0.1:${server.address.port}"}}""")
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
  }

  private fun run(text: String): String {
    Files.writeString(dir.resolve("a.http"), text)
    return launch(dir, "--registry", "http.client.js.rhino=true", "run", "a.http", "--env", "dev")
  }

  @Test
  fun `scripts import a module, set a request variable and run client tests with their places`() {
    // One script imports this module by bare name and the other as `./my-utils.js`. `field` names
    // the body key, so `response.body[field]` reads the echoed query.
    Files.writeString(dir.resolve("my-utils.js"), """
      export function build() { return "built-" + request.environment.get("param"); }
      export const field = "query";
    """.trimIndent())
    val out = run("""
      |< {% import {build} from 'my-utils'; request.variables.set("my-param", build()) %}
      |GET http://{{host}}/echo?my-param={{my-param}}
      |
      |> {%
      |  import {field} from './my-utils.js';
      |  client.log("got", response.body[field]);
      |  client.test("status is 200", () => client.assert(response.status === 200, "expected 200"));
      |  client.test("is text", () => client.assert(response.contentType.mimeType === "text/plain", "got " + response.contentType.mimeType));
      |%}
      |""".trimMargin())
    assertEquals(listOf("/echo?my-param=built-p1 null"), requests)
    assertTrue(out.contains("got my-param=built-p1\n"), out)
    val file = "http-client-test://" + dir.resolve("a.http")
    assertTrue(out.contains("Test 'status is 200' ($file:6) passed\nTest 'is text' ($file:7) failed: Error: got application/json\n"), out)
  }

  @Test
  fun `an XML body is a DOM and a test with a numeric name is kept beside a named one`() {
    val out = run("""
      |GET http://{{host}}/xml
      |
      |> {%
      |  client.log("root", response.body.documentElement.nodeName);
      |  client.test("200", () => client.assert(response.body.documentElement.nodeName === "users", "not a DOM"));
      |  client.test("named", () => {});
      |%}
      |""".trimMargin())
    assertTrue(out.contains("root users\n"), out)
    // A test named "200" is listed as its own entry with its place, ahead of the one called
    // `named`.
    assertTrue(out.contains("Test '200' (") && out.contains(":4) passed\nTest 'named' ("), out)
  }

  @Test
  fun `global variables are written back at close only after a run without error, client exit included`() {
    run("""
      |GET http://{{host}}/one
      |
      |> {% client.global.set("token", response.body.token); client.exit(); client.global.set("token", "after exit") %}
      |
      |###
      |GET http://{{host}}/two
      |Authorization: Bearer {{token}}
      |
      |> {% client.global.set("b", "2"); throw new Error("boom") %}
      |
      |###
      |GET http://{{host}}/three?b={{b}}
      |""".trimMargin())
    // The token set before `client.exit()` is kept, so `/two` carries it. The set after the exit
    // never runs, and `b` is dropped because its script threw.
    assertEquals(listOf("/one?null null", "/two?null Bearer t-1", "/three?b=%7B%7Bb%7D%7D null"), requests)
  }

  @Test
  fun `a failing script names its lines and a failing pre-request script stops its request`() {
    val out = run("""
      |< {%
      |  function check() { null.x }
      |  check()
      |%}
      |GET http://{{host}}/thrown
      |""".trimMargin())
    assertTrue(requests.isEmpty(), requests.toString())
    val file = dir.resolve("a.http")
    // Rhino's wording and frames differ from GraalVM's: the outer frame is `jsHandler`, and the
    // path is shown as given.
    assertTrue(out.contains("TypeError: Cannot read property \"x\" from null\n\tat check ($file:2)\n\tat jsHandler ($file:3)"), out)
  }

  @Test
  fun `no more Rhino contexts than permits are open at once`() = runBlocking {
    // The limit under test is half the CPU cores but at least one: 8 cores allow 4 contexts, and 1
    // core allows max(1, 0) = 1.
    val contexts = (1..max(1, JobSchedulerImpl.getCPUCoresCount() / 2)).map { HttpClientRhinoContext.create { Context.enter() } }
    // With every permit held, one more `create` must not finish within 300 ms.
    assertNull(withTimeoutOrNull(300) { HttpClientRhinoContext.create { Context.enter() } })
    contexts.first().close()
    // Closing one context frees a permit, so a new `create` now completes.
    val next = withTimeoutOrNull(5000) { HttpClientRhinoContext.create { Context.enter() } }
    assertNotNull(next)
    (contexts.drop(1) + next!!).forEach { it.close() }
  }
}

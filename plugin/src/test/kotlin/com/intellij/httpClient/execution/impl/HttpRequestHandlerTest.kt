/*
 * A JDK HttpServer on a loopback port chosen by the system records every request into received and
 * answers by path. /login sets a session cookie, /moved redirects to /target, /bytes sends raw
 * bytes, and any other path gets its path echoed back in JSON. Each test writes request text to a
 * fresh .http file and runs it with the launch helper. It then compares what the server recorded
 * with what the run printed. The server is created before each test and stopped after it.
 */
package com.intellij.httpClient.execution.impl

import com.sun.net.httpserver.HttpServer
import host.launch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CopyOnWriteArrayList

/** Requests sent by the run command to a server on 127.0.0.1, as the server saw them. */
class HttpRequestHandlerTest {
  @TempDir
  lateinit var dir: Path

  private class Received(val method: String, val uri: String, val headers: Map<String, List<String>>, val body: ByteArray) {
    /**
     * Header names match ignoring case, and the values of a repeated header are joined with
     * commas.
     */
    fun header(name: String): String? = headers.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }?.value?.joinToString(",")
    val text: String get() = String(body)
  }

  /**
   * A copy-on-write list is used because the server's handler threads add to it while the test
   * thread reads it.
   */
  private val received = CopyOnWriteArrayList<Received>()
  private lateinit var server: HttpServer
  private val base: String get() = "http://127.0.0.1:${server.address.port}"

  @BeforeEach
  fun startServer() {
    // Port 0 lets the system pick a free port, and base reads the chosen port back from the bound
    // address.
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val body = exchange.requestBody.readAllBytes()
      received.add(Received(exchange.requestMethod, exchange.requestURI.toString(), exchange.requestHeaders.toMap(), body))
      val path = exchange.requestURI.path
      val (status, type, answer) = when {
        path == "/login" -> {
          exchange.responseHeaders.add("Set-Cookie", "session=abc; Path=/")
          Triple(200, "text/plain", "logged in".toByteArray())
        }
        path == "/moved" -> {
          exchange.responseHeaders.add("Location", "/target")
          Triple(302, "text/plain", ByteArray(0))
        }
        path == "/bytes" -> Triple(200, "application/octet-stream", byteArrayOf(0, 1, 2, -1))
        else -> Triple(200, "application/json", """{"path":"$path","ok":true}""".toByteArray())
      }
      exchange.responseHeaders.add("Content-Type", type)
      // For the JDK server a length of -1 means no body, which the empty 302 answer needs. Every
      // other answer sends its exact byte count.
      exchange.sendResponseHeaders(status, if (answer.isEmpty()) -1 else answer.size.toLong())
      exchange.responseBody.use { it.write(answer) }
    }
    server.start()
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
  }

  private var runs = 0

  /** Runs the requests from a new file each time (the stand-in keeps a file's text once read). */
  private fun run(text: String, vararg options: String): String {
    val name = "r${++runs}.http"
    Files.writeString(dir.resolve(name), text)
    return launch(dir, "run", name, *options)
  }

  @Test
  fun `GET sends the query encoded and the headers, and the run shows the response`() {
    // %26 stays encoded in the URI the server sees, so the & inside the name value is not read as
    // a separator.
    val out = run("GET $base/items?name=a%26b&tag=x\nAccept: application/json\nX-Trace: 42\n")
    val request = received.single()
    assertEquals("GET", request.method)
    assertEquals("/items?name=a%26b&tag=x", request.uri)
    assertEquals("application/json", request.header("Accept"))
    assertEquals("42", request.header("X-Trace"))
    assertTrue(out.contains("200"), out)
    assertTrue(out.contains("\"path\""), out)
  }

  @Test
  fun `bodies - JSON text, form fields, multipart with a file part`() {
    Files.writeString(dir.resolve("photo.txt"), "file content")
    run("""
      |POST $base/json
      |Content-Type: application/json
      |
      |{"name": "ü"}
      |
      |###
      |POST $base/form
      |Content-Type: application/x-www-form-urlencoded
      |
      |a=1&b=two
      |
      |###
      |POST $base/upload
      |Content-Type: multipart/form-data; boundary=XYZ
      |
      |--XYZ
      |Content-Disposition: form-data; name="title"
      |
      |Hello
      |--XYZ
      |Content-Disposition: form-data; name="file"; filename="photo.txt"
      |Content-Type: text/plain
      |
      |< ./photo.txt
      |--XYZ--
      |""".trimMargin())
    // The three requests of one file arrive in file order, so destructuring maps them to json,
    // form and upload.
    val (json, form, upload) = received.toList()
    assertEquals("application/json", json.header("Content-Type"))
    assertEquals("{\"name\": \"ü\"}", String(json.body, Charsets.UTF_8))
    assertEquals("a=1&b=two", form.text)
    assertEquals("multipart/form-data; boundary=XYZ", upload.header("Content-Type"))
    // Line ends are normalised before comparing, since the multipart body may use CRLF. The file
    // part carries the contents of photo.txt rather than the < line.
    val multipart = upload.text.replace("\r\n", "\n")
    assertTrue(multipart.startsWith("--XYZ\nContent-Disposition: form-data; name=\"title\"\n\nHello\n--XYZ\n"), multipart)
    assertTrue(multipart.contains("filename=\"photo.txt\"\nContent-Type: text/plain\n\nfile content\n--XYZ--"), multipart)
  }

  @Test
  fun `response saved to the file after the request - kept, numbered when taken, replaced with force, named in a folder`() {
    run("GET $base/one\n\n>> out.json\n")
    assertEquals("""{"path":"/one","ok":true}""", Files.readString(dir.resolve("out.json")))
    // out.json already exists from the first run, so this save goes to out-1.json, and the >>! run
    // below overwrites out.json.
    run("GET $base/two\n\n>> out.json\n")
    assertEquals("""{"path":"/two","ok":true}""", Files.readString(dir.resolve("out-1.json")))
    run("GET $base/three\n\n>>! out.json\n")
    assertEquals("""{"path":"/three","ok":true}""", Files.readString(dir.resolve("out.json")))
    run("GET $base/bytes\n\n>> data.bin\n")
    assertArrayEquals(byteArrayOf(0, 1, 2, -1), Files.readAllBytes(dir.resolve("data.bin")))
    // With a target ending in a slash, the file inside saved/ takes the last segment of the URL
    // path, report.json.
    run("GET $base/report.json\n\n>> saved/\n")
    assertEquals("""{"path":"/report.json","ok":true}""", Files.readString(dir.resolve("saved/report.json")))
  }

  @Test
  fun `cookies the server set go to the jar unless no-cookie-jar, Cookie headers are sent as cookies, and jar cookies go out with the next request`() {
    val jar = dir.resolve(".idea/httpRequests/http-client.cookies")
    // Under @no-cookie-jar the two cookies of the Cookie header still reach the server, in any
    // order, but nothing is written to the jar file.
    run("# @no-cookie-jar\nGET $base/login\nCookie: own=1; other=2\n")
    assertEquals(setOf("own=1", "other=2"), received[0].header("Cookie")?.split("; ")?.toSet())
    assertFalse(Files.exists(jar))
    run("GET $base/login\n")
    // The jar line holds tab-separated fields: domain, path, name, value, and -1 last.
    assertEquals(listOf("127.0.0.1\t/\tsession\tabc\t-1"), Files.readAllLines(jar))
    run("GET $base/profile\n")
    // received[2] is the /profile request, the third one the server got across these three runs.
    assertEquals("session=abc", received[2].header("Cookie"))
  }

  @Test
  fun `redirects are followed unless no-redirect`() {
    val followed = run("GET $base/moved\n")
    assertEquals(listOf("/moved", "/target"), received.map { it.uri })
    assertTrue(followed.contains("200"), followed)
    val stopped = run("# @no-redirect\nGET $base/moved\n")
    // The followed run hit the server twice. The no-redirect run adds only the /moved hit, making
    // three, and prints the 302 without the target's JSON.
    assertEquals(3, received.size)
    assertTrue(stopped.contains("302"), stopped)
    assertFalse(stopped.contains("\"path\""), stopped)
  }

  @Test
  fun `a refused connection ends with the error`() {
    // Binding a socket to port 0 and closing it at once leaves a port with nothing listening, so
    // the connection is refused.
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val out = run("GET http://127.0.0.1:$port/x\n")
    assertTrue(out.contains("Connection refused"), out)
  }

  @Test
  fun `a debug run starts a session of the debugger for the host, then the request goes on`() {
    val out = run("GET $base/debugged\n", "--debug")
    assertTrue(out.contains("[debugger] session for 127.0.0.1: GET $base/debugged"), out)
    assertEquals("/debugged", received.single().uri)
    assertTrue(out.contains("HTTP/1.1 200 OK"), out)
  }

  @Test
  fun `the debugger named in the settings is used, an unknown name or a URL without host name ends the run`() {
    assertTrue(run("GET $base/a\n", "--debug", "--var", "debugger=stand-in").contains("[debugger] session for 127.0.0.1"))
    val unknown = run("GET $base/b\n", "--debug", "--var", "debugger=other")
    assertTrue(unknown.contains("no debugger extension named 'other'"), unknown)
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"authority": ":80"}}""")
    val noHost = run("GET http://{{authority}}/c\n", "--debug", "--env", "dev")
    assertTrue(noHost.contains("can not resolve host name of 'http://:80/c'"), noHost)
    // Only the first debug run reached the server. The unknown debugger and the missing host name
    // both end their runs before anything is sent.
    assertEquals(listOf("/a"), received.map { it.uri })
  }

  @Test
  fun `the Services view node of a run shows the request name, status and duration`() {
    val out = run("### items\nGET $base/items\n", "--services")
    // The duration varies from run to run, so only its shape in milliseconds is matched.
    assertTrue(Regex("""\[services] items Status: 200 OK \(\d+ ms\)""").containsMatchIn(out), out)
  }
}

/*
 * Runs request files through the launcher's run command against a local server. The server records
 * "METHOD uri" for every request and answers each with 200, the same JSON body and an X-Answer
 * header. The tests then check the printed request, status, headers, formatted body, usage event
 * and saved history. The server is started and the dev environment file written before each test,
 * and the server is stopped after each.
 */
package com.intellij.httpClient.http.request.run.controller

import com.sun.net.httpserver.HttpServer
import host.httpServer
import host.launch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path

class HttpClientExecutionControllerTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: HttpServer
  private val requests = mutableListOf<String>()

  @BeforeEach
  fun startServer() {
    server = httpServer { exchange ->
      synchronized(requests) { requests += "${exchange.requestMethod} ${exchange.requestURI}" }
      // The text value holds a comma, braces, a colon and escaped quotes, and there is an empty
      // object; the expected output below shows them unchanged.
      val body = """{"id":7,"tags":["a","b"],"text":"x, {y}: \"z\"","empty":{}}""".toByteArray()
      exchange.responseHeaders.add("Content-Type", "application/json")
      exchange.responseHeaders.add("X-Answer", "42")
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "127.0.0.1:${server.address.port}"}}""")
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
  }

  @Test
  fun `run sends the request of the selected environment and prints request, status, headers and formatted JSON`() {
    Files.writeString(dir.resolve("a.http"), "GET http://{{host}}/items?q=1\nAccept: application/json\n")
    val out = launch(dir, "run", "a.http", "--env", "dev")
    val port = server.address.port
    assertEquals(listOf("GET /items?q=1"), requests)
    assertTrue(out.contains("[event] http.client.execution.usage request.execution.started " +
                            "{method=GET, hasPreRequestHandler=false, hasResponseHandler=false}\n"), out)
    assertTrue(out.contains("GET http://127.0.0.1:$port/items?q=1\n\nHTTP/1.1 200 OK\n"), out)
    // Either capitalization of the header name is accepted.
    assertTrue(out.contains("X-answer: 42\n") || out.contains("X-Answer: 42\n"), out)
    assertTrue(out.contains("""
      |{
      |  "id": 7,
      |  "tags": [
      |    "a",
      |    "b"
      |  ],
      |  "text": "x, {y}: \"z\"",
      |  "empty": {}
      |}
      |""".trimMargin()), out)
    assertTrue(out.contains("Response time: "), out)
  }

  @Test
  fun `a refused connection and an empty URL end the run with the error, not a crash`() {
    val closedPort = ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")).use { it.localPort }
    // Three requests: one to the closed port, one whose URL is an empty variable, and one to the
    // closed port that carries a response handler script.
    Files.writeString(dir.resolve("a.http"), "GET http://127.0.0.1:$closedPort/x\n\n###\n@empty =\nGET {{empty}}\n\n" +
                                             "###\nGET http://127.0.0.1:$closedPort/handled\n\n> {% client.log('never') %}\n")
    val out = launch(dir, "run", "a.http")
    assertTrue(out.contains("GET http://127.0.0.1:$closedPort/x\n\n"), out)
    assertTrue(out.contains("Connection refused"), out)
    assertTrue(out.contains("The request URL is empty\n"), out)
    assertTrue(out.contains("GET http://127.0.0.1:$closedPort/handled\n\nConnect to"), out)
    // No request reaches the test server.
    assertTrue(requests.isEmpty())
  }

  @Test
  fun `request option picks one request by number or name and the history keeps each run`() {
    Files.writeString(dir.resolve("a.http"), "### first\nGET http://{{host}}/one\n\n###\n# @name second\nPOST http://{{host}}/two\n")
    launch(dir, "run", "a.http", "--env", "dev", "--request", "second")
    // Request 1 is picked by number and request second, above, by its @name; the server sees them
    // in run order.
    launch(dir, "run", "a.http", "--request", "1")
    assertEquals(listOf("POST /two", "GET /one"), requests)
    val history = dir.resolve(".idea/httpRequests")
    val log = Files.readString(history.resolve("http-requests-log.http"))
    // The later POST run heads the log, so the newest entry comes first.
    assertTrue(log.startsWith("POST http://127.0.0.1:${server.address.port}/two\n\n<> "), log)
    assertTrue(log.contains("GET http://127.0.0.1:${server.address.port}/one\n"), log)
    // Each run leaves one saved .json response file.
    val saved = Files.list(history).use { files -> files.filter { it.fileName.toString().endsWith(".json") }.toList() }
    assertEquals(2, saved.size)
    assertFalse(Files.readString(saved.first()).isEmpty())
  }
}

/*
 * Before each test, starts a local HTTP server whose path picks the response: image, HTML, PDF,
 * redirect, cookie, unknown content type, oversized text, or JSON otherwise. It points the dev
 * environment's host at that server's port and stops the server after each test. Each test writes
 * a request file and runs it through the launcher with --env dev. It then checks the printed
 * [image], [inlay], [browser] and [event] lines, or what the run wrote back into the request file.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.http.request.run.console.editor.PdfPreviewFileEditorProvider
import com.intellij.openapi.vfs.LocalFileSystem
import com.sun.net.httpserver.HttpServer
import host.Host
import host.httpServer
import host.launch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import javax.imageio.ImageIO

/** The response console's views of a run: in-place image and PDF, HTML preview, redirects, cookies, MIME marks, Request tab. */
class HttpResponseConsoleViewsTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: HttpServer

  /**
   * A 3x2 RGB image encoded as PNG, used both as the /png body and as the expected bytes of the
   * saved file.
   */
  private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()

  @BeforeEach
  fun startServer() {
    server = httpServer { exchange ->
      val (type, body) = when (exchange.requestURI.path) {
        "/png" -> "image/png" to png
        "/html" -> "text/html" to "<html><body>Hi</body></html>".toByteArray()
        "/pdf" -> "application/pdf" to "%PDF-1.4\n%%EOF\n".toByteArray()
        "/old" -> {
          // The redirect sends its own headers with no body (length -1) and returns early,
          // skipping the shared 200 response below.
          exchange.responseHeaders.add("Location", "/new")
          exchange.sendResponseHeaders(302, -1)
          exchange.close()
          return@httpServer
        }
        "/login" -> "text/plain" to "ok".toByteArray().also { exchange.responseHeaders.add("Set-Cookie", "sid=1") }
        "/custom" -> "application/x-custom" to """{"a":1}""".toByteArray()
        "/big" -> "text/plain" to "x".repeat(1024 * 1024 + 1).toByteArray()
        else -> "application/json" to """{"a":1}""".toByteArray()
      }
      exchange.responseHeaders.add("Content-Type", type)
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    // The port is known only once the server is up, so the environment file is written after
    // starting it.
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "127.0.0.1:${server.address.port}"}}""")
  }

  @AfterEach
  fun stopServer() {
    server.stop(0)
  }

  private fun run(text: String, vararg options: String): String {
    Files.writeString(dir.resolve("a.http"), text)
    return launch(dir, "run", "a.http", "--env", "dev", *options)
  }

  @Test
  fun `an image response is shown in place with its size and saved byte for byte`() {
    // The ">> out.png" line saves the response body to out.png in the temp dir.
    val out = run("GET http://{{host}}/png\n>> out.png\n")
    assertTrue(out.contains("[image] 3x2\n"), out)
    assertArrayEquals(png, Files.readAllBytes(dir.resolve("out.png")))
  }

  @Test
  fun `a saved HTML response offers its preview, which opens the HTML and is counted`() {
    val out = run("GET http://{{host}}/html\n>> page.html\n", "--click", "Preview as HTML")
    // The saved-file line ends with a space before the newline.
    assertTrue(out.contains("Response body saved to ${dir.resolve("page.html")} \n[inlay] Preview as HTML\n"), out)
    assertTrue(out.contains("[click] Preview as HTML\n"), out)
    assertTrue(out.contains("[event] http.client.execution.usage response.html.preview.opened"), out)
    assertTrue(out.contains("[browser] <html><body>Hi</body></html>\n"), out)
  }

  @Test
  fun `a PDF response is previewed in place, and the PDF editor takes PDF files only`() {
    assertTrue(run("GET http://{{host}}/pdf\n").contains("[browser] <!-- PDF preview of "))
    Files.writeString(dir.resolve("a.pdf"), "%PDF-1.4\n")
    Files.writeString(dir.resolve("a.txt"), "text")
    val project = Host.openProject(dir)
    val files = LocalFileSystem.getInstance()
    assertTrue(PdfPreviewFileEditorProvider().accept(project, files.findFileByNioFile(dir.resolve("a.pdf"))!!))
    assertFalse(PdfPreviewFileEditorProvider().accept(project, files.findFileByNioFile(dir.resolve("a.txt"))!!))
  }

  @Test
  fun `the redirect list shows the URLs and its button turns redirects off for the request`() {
    // The --request 2 option runs only the second request, /old, which redirects to /new.
    val out = run("### first\nGET http://{{host}}/json\n\n### moved\nGET http://{{host}}/old\n", "--request", "2", "--click", "@no-redirect")
    val base = "http://127.0.0.1:${server.address.port}"
    assertTrue(out.contains("Redirections:\n[inlay] Add @no-redirect\n\n-> $base/old\n-> $base/new\n"), out)
    // The click inserts "# @no-redirect" under the "### moved" separator, above that request's
    // line.
    assertTrue(Files.readString(dir.resolve("a.http")).endsWith("### moved\n# @no-redirect\nGET http://{{host}}/old\n"))
  }

  @Test
  fun `the cookie jar button turns the jar off for the request`() {
    val out = run("GET http://{{host}}/login\n", "--click", "@no-cookie-jar")
    assertTrue(out.contains("Cookies are saved in the cookie jar\n[inlay] Add @no-cookie-jar\n"), out)
    // With a single request, the tag goes on the file's first line.
    assertTrue(Files.readString(dir.resolve("a.http")).startsWith("# @no-cookie-jar\nGET http://{{host}}/login\n"))
  }

  @Test
  fun `a MIME mark of an unknown content type is kept and formats the next body, and a known type cannot be marked`() {
    // Marks the unknown type as JSON. The body of this run is still shown as binary, and the mark
    // takes effect from the next run.
    val first = run("GET http://{{host}}/custom\n", "--click", "application/x-custom", "--choose", "JSON")
    assertTrue(first.contains("[popup] Show application/x-custom As: JSON, XML, Text, Binary -> JSON\n"), first)
    assertTrue(first.contains("<Binary response body>"), first)
    val second = run("GET http://{{host}}/custom\n")
    assertTrue(second.contains("[inlay] application/x-custom (JSON)\n\n{\n  \"a\": 1\n}\n"), second)
    // application/json is a known type, so no MIME mark inlay appears.
    assertFalse(run("GET http://{{host}}/json\n").contains("[inlay]"))
  }

  @Test
  fun `a body too large to format is not shown in place`() {
    // The message reports the character count, 1048577.
    assertTrue(run("GET http://{{host}}/big\n").contains("<Response body is ${1024 * 1024 + 1} characters long, not shown here>"))
  }

  @Test
  fun `the Request tab folds private environment values, overlapping ones into one region`() {
    Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"token": "tok-123", "suffix": "123-end"}}""")
    // tok-123 and 123-end overlap in tok-123-end, so a single fold named after both covers them;
    // host is not private and is shown expanded.
    val out = run("GET http://{{host}}/json\nAuthorization: Bearer {{token}}-end\nX-Token: {{token}}\n", "--request-tab")
    assertTrue(out.contains("[request tab]\nGET http://127.0.0.1:${server.address.port}/json\nAuthorization: Bearer {{token, suffix}}\nX-Token: {{token}}\n"), out)
  }
}

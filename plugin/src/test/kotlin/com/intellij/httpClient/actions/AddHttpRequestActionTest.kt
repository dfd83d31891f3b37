/*
 * Runs the AddRequest action through the launch helper on files in a temporary directory, then
 * checks the printed output and the files on disk. Choosing POST in a request file prepends the
 * filled request and a ### separator to the existing text. Starting from a text file leaves that
 * file unchanged and writes the request to a scratch file instead.
 */
package com.intellij.httpClient.actions

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class AddHttpRequestActionTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the chosen request goes to the top of the request file with its variables filled`() {
    Files.writeString(dir.resolve("requests.http"), "GET http://example.com/a\n")
    val out = launch(dir, "action", "HTTPClient.AddRequest", "requests.http", "--choose", "POST", "--var", "HOST=https://example.org")
    val text = "POST https://example.org/api/item\nContent-Type: application/json\n\n{\n  \"id\": \"99\"\n}\n\n###\nGET http://example.com/a\n"
    assertTrue(out.contains(" -> POST Request with a Text Body\n[file] requests.http\n$text"), out)
    assertEquals(text, Files.readString(dir.resolve("requests.http")))
  }

  @Test
  fun `from a file of another type the request goes to a new scratch file`() {
    Files.writeString(dir.resolve("notes.txt"), "notes\n")
    val out = launch(dir, "action", "HTTPClient.AddRequest", "notes.txt", "--choose", "WebSocket")
    assertTrue(out.contains("[file] .idea/scratches/rest-api.http\nWEBSOCKET ws://localhost:80/ws\n\nHello\n\n###"), out)
    assertEquals("notes\n", Files.readString(dir.resolve("notes.txt")))
  }
}

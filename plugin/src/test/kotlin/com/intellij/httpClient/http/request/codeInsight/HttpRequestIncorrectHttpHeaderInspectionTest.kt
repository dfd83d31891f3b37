package com.intellij.httpClient.http.request.codeInsight

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestIncorrectHttpHeaderInspectionTest {
  @TempDir
  lateinit var dir: Path

  private fun unknown(out: String): List<String> = out.lines().filter { "Unknown HTTP header" in it }

  @Test
  fun `an unknown header is reported and the fix makes it a custom header for later runs`() {
    Files.writeString(dir.resolve("a.http"), "GET http://example.com/a\nX-Custm: 1\nAccept: a/b\n")
    val out = launch(dir, "highlight", "a.http")
    assertEquals(listOf("2:1-2:8 WARNING [] Unknown HTTP header"), unknown(out), out)
    assertTrue(out.contains("    fix: Add 'X-Custm' to custom HTTP headers"), out)

    launch(dir, "fix", "a.http", "2:2", "Add 'X-Custm' to custom HTTP headers")
    assertEquals(listOf<String>(), unknown(launch(dir, "highlight", "a.http")))
  }
}

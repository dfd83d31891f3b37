/*
 * Each test writes a request file, runs the launcher's format or type command on it and compares
 * the printed text. For format, the file on disk must also equal that printed text.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/** Reformatting request files (`format`) with the project's code style, and the completion popup while typing (`type`). */
class HttpRequestFormattingTest {
  @TempDir
  lateinit var dir: Path

  private val form = "POST http://h/x\nContent-Type: application/x-www-form-urlencoded\n\na=1 &b = 2&c  =3\n"
  /**
   * This line is 58 characters long, so it exceeds the 40-column margin once options are written.
   */
  private val query = "GET http://example.com/path?alpha=1&beta=2&gamma=3&delta=4\n"

  private fun format(text: String, vararg options: String): String {
    // With options, writes a project code style with a 40-column right margin and one HTTP Request
    // option per NAME=value argument, split at the first =. The file stays in the temp dir, so
    // later calls without options in the same test still use it.
    if (options.isNotEmpty()) {
      Files.createDirectories(dir.resolve(".idea/codeStyles"))
      Files.writeString(dir.resolve(".idea/codeStyles/Project.xml"), "<code_scheme name=\"Project\"><option name=\"RIGHT_MARGIN\" value=\"40\"/>" +
        "<codeStyleSettings language=\"HTTP Request\">${options.joinToString("") { "<option name=\"${it.substringBefore('=')}\" value=\"${it.substringAfter('=')}\"/>" }}" +
        "</codeStyleSettings></code_scheme>")
    }
    Files.writeString(dir.resolve("a.http"), text)
    return launch(dir, "format", "a.http").also { assertEquals(it, Files.readString(dir.resolve("a.http"))) }
  }

  @Test
  fun `form parameters get spaces around = and none before &, as the settings say`() {
    assertEquals("POST http://h/x\nContent-Type: application/x-www-form-urlencoded\n\na = 1&b = 2&c = 3\n", format(form))
    assertEquals("POST http://h/x\nContent-Type: application/x-www-form-urlencoded\n\na=1 &b=2 &c=3\n",
                 format(form, "SPACE_AROUND_ASSIGNMENT_OPERATORS=false", "SPACE_BEFORE_COMMA=true"))
  }

  @Test
  fun `a long query is chopped down when its wrap says so, and form parameters wrap always when theirs does`() {
    assertEquals(query, format(query))
    assertEquals("GET http://example.com/path?alpha=1\n    &beta=2\n    &gamma=3\n    &delta=4\n", format(query, "CALL_PARAMETERS_WRAP=2"))
    // At 22 characters this line fits the margin, so the same wrap setting leaves it on one line.
    assertEquals("GET http://h/x?a=1&b=2\n", format("GET http://h/x?a=1&b=2\n", "CALL_PARAMETERS_WRAP=2"))
    assertTrue(format(form, "METHOD_PARAMETERS_WRAP=4").endsWith("\n\na = 1\n&b = 2\n&c = 3\n"))
  }

  @Test
  fun `typing = after the whitespace that follows a body's text schedules the completion popup`() {
    Files.writeString(dir.resolve("t.http"), "POST http://h/x\n\nhello \n")
    // Column 7 is just after the space that follows hello.
    assertTrue(launch(dir, "type", "t.http", "3:7", "=").startsWith("[completion] popup scheduled\n"))
    Files.writeString(dir.resolve("t.http"), "POST http://h/x\n\nhello \n")
    // Column 6 sits between the o and the space, so no popup is scheduled. The file is written
    // again so this launch starts from the same text.
    assertFalse(launch(dir, "type", "t.http", "3:6", "=").contains("[completion]"))
  }
}

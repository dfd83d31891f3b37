/*
 * Checks the HTTP Request color settings page through the launcher's "settings colors" output. The
 * output has a title line, then indented key lines, then tag lines of the form "range tag -> KEY".
 * After a "[highlighter]" marker comes one "range KEY" line per highlighted span of the demo text.
 * Every tag key and every highlight key must be one the page lists.
 */
package com.intellij.httpClient.http.request.highlighting

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class HttpRequestColorSettingsPageTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `every tag of the demo text maps to a key of the page, and the demo text highlights with the page's keys`() {
    // the launcher fails (and launch with it) on a tag without a key or a key the page does not list
    val out = launch(dir, "settings", "colors")
    val lines = out.lines()
    assertEquals("HTTP Request", lines[0])
    // Key lines are the indented run right after the title; the key is the text after the first ":
    // ".
    val keys = lines.drop(1).takeWhile { it.startsWith("  ") }.map { it.substringAfter(": ") }
    assertEquals(19, keys.size, out)
    val tags = lines.filter { " -> " in it }
    assertEquals(27, tags.size, out)
    assertTrue(tags.all { it.substringAfter(" -> ") in keys }, out)
    assertTrue(tags.containsAll(listOf("11:5-11:57 name -> HTTP_REQUEST_NAME", "19:3-19:8 comment_tag -> HTTP_REQUEST_DOC_COMMENT_TAG",
                                       "44:1-45:29 body -> HTTP_REQUEST_BODY", "45:17-45:18 esc -> HTTP_REQUEST_ESCAPED_VALUE")), out)
    // Takes everything after the "[highlighter]" line, with blank lines dropped; the key follows
    // the first space after the range.
    val highlights = lines.dropWhile { it != "[highlighter]" }.drop(1).filter(String::isNotEmpty)
    assertTrue(highlights.all { it.substringAfter(' ') in keys }, out)
    assertTrue(highlights.containsAll(listOf("3:1-3:5 HTTP_REQUEST_METHOD_TYPE", "13:15-13:19 HTTP_REQUEST_ENVIRONMENT_VARIABLE",
                                             "34:1-34:17 HTTP_REQUEST_MULTIPART_BOUNDARY")), out)
  }
}

package com.intellij.httpClient.http.request.run

import com.intellij.json.JsonFileType
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project

/**
 * How a response body is shown: JSON is re-indented (two spaces, one member per line), other text as it came.
 */
object HttpClientExecutionUtil {
  @JvmStatic
  fun guessFormattedLength(project: Project, text: String, fileType: FileType): Int = formatResponse(text, fileType).length

  @JvmStatic
  fun formatResponse(text: String, fileType: FileType?): String = if (fileType is JsonFileType) formatJson(text) else text

  /**
   * Re-indents JSON text token by token; text inside strings is kept as is, so invalid JSON comes out re-indented as far
   * as it goes, never lost.
   */
  @JvmStatic
  fun formatJson(text: String): String {
    val out = StringBuilder(text.length + text.length / 4)
    var indent = 0
    var i = 0
    fun newLine() {
      out.append('\n')
      repeat(indent) { out.append("  ") }
    }
    while (i < text.length) {
      val c = text[i]
      when {
        c == '"' -> {
          val start = i++
          while (i < text.length && text[i] != '"') i += if (text[i] == '\\') 2 else 1
          out.append(text, start, minOf(i + 1, text.length))
        }
        c == '{' || c == '[' -> {
          val close = if (c == '{') '}' else ']'
          var next = i + 1
          while (next < text.length && text[next].isWhitespace()) next++
          if (next < text.length && text[next] == close) {
            out.append(c).append(close)
            i = next
          }
          else {
            out.append(c)
            indent++
            newLine()
          }
        }
        c == '}' || c == ']' -> {
          indent = maxOf(0, indent - 1)
          newLine()
          out.append(c)
        }
        c == ',' -> {
          out.append(c)
          newLine()
        }
        c == ':' -> out.append(": ")
        c.isWhitespace() -> {}
        else -> out.append(c)
      }
      i++
    }
    return out.toString()
  }
}

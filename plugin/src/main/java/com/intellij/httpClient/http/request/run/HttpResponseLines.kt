package com.intellij.httpClient.http.request.run

import com.intellij.openapi.util.TextRange

/** A line of a streamed response body; [isLast] for the one the stream ended with ([text] null when nothing was left). */
data class HttpResponseLine(val text: String?, val isLast: Boolean)

/** The complete lines of [text], each with its line break; an unfinished last line is left out. */
internal fun splitLines(text: CharSequence): List<TextRange> {
  val lines = mutableListOf<TextRange>()
  var start = 0
  for (i in text.indices) {
    if (text[i] == '\n') {
      lines += TextRange(start, i + 1)
      start = i + 1
    }
  }
  return lines
}

/** A line break character, taken off the end of a line. */
internal fun Char.isEOLtoClean(): Boolean = this == '\n' || this == '\r'

/*
 * Rebuilds whole lines from a stream of text chunks, keeping any unfinished text in the
 * caller-owned lineBuffer between emit calls. Each content chunk is appended, the complete lines
 * are emitted with line-end characters trimmed, and the emitted prefix is deleted. Cancellation or
 * any non-content message flushes the remaining text as a final line.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.util.TextRange
import kotlinx.coroutines.flow.FlowCollector

class TransformToLinesCollector(
  private val collector: FlowCollector<HttpResponseLine>,
  private val isCancelled: () -> Boolean,
  private val lineBuffer: StringBuilder,
) : FlowCollector<CommonClientResponseBody.TextStream.Message> {
  override suspend fun emit(value: CommonClientResponseBody.TextStream.Message) {
    if (isCancelled()) {
      // When cancelled, leftover text is flushed as a last line; an empty buffer emits nothing.
      if (lineBuffer.isNotEmpty()) {
        val line = lineBuffer.toString().trimEnd { c -> c.isEOLtoClean() }
        collector.emit(HttpResponseLine(line, true))
      }
      return
    }
    when (value) {
      is CommonClientResponseBody.TextStream.Message.Content -> {
        lineBuffer.append(value.value)
        val lines = splitLines(lineBuffer)
        var lastRange: TextRange? = null
        for (lineRange in lines) {
          // Cancellation is checked again before each line. The line emitted at that point is
          // marked last, and processing stops without trimming the buffer.
          val isLastLine = isCancelled()
          val line = lineRange.subSequence(lineBuffer).toString().trimEnd { c -> c.isEOLtoClean() }
          collector.emit(HttpResponseLine(line, isLastLine))
          if (isLastLine) {
            return
          }
          lastRange = lineRange
        }
        // drop the lines already emitted from the buffer
        lastRange?.let { lineBuffer.delete(0, it.endOffset) }
      }
      else -> {
        if (lineBuffer.isNotEmpty()) {
          val line = lineBuffer.toString().trimEnd { c -> c.isEOLtoClean() }
          collector.emit(HttpResponseLine(line, true))
        }
        else {
          // Even with nothing buffered, the receiver still gets a last-line marker with null text.
          collector.emit(HttpResponseLine(null, true))
        }
      }
    }
  }
}

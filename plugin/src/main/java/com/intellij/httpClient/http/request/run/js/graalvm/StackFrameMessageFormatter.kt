/*
 * Turns one script stack frame into a localized message from its function name (or "<anonymous>"
 * when it has none), its source name and its start line, either of which may be null.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import org.graalvm.polyglot.PolyglotException

internal object StackFrameMessageFormatter : (PolyglotException.StackFrame) -> CharSequence {
  override fun invoke(frame: PolyglotException.StackFrame): CharSequence {
    return HttpClientExecutorBundle.message(
      "rest.client.handler.script.runtime.full.error",
      frame.rootName ?: "<anonymous>",
      frame.sourceLocation?.source?.name,
      frame.sourceLocation?.startLine
    )
  }
}

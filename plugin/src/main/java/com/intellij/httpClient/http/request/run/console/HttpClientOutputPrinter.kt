package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType

/**
 * The printer scripts and their tests write to: text of a [TextType], and the start of a test's output.
 */
interface HttpClientOutputPrinter : HttpResponseOutputAdapter {
  enum class TextType(val contentType: ConsoleViewContentType) {
    NORMAL_OUTPUT(ConsoleViewContentType.NORMAL_OUTPUT),
    LOG_INFO_OUTPUT(ConsoleViewContentType.LOG_INFO_OUTPUT),
    SYSTEM_OUTPUT(ConsoleViewContentType.SYSTEM_OUTPUT),
    ERROR_OUTPUT(ConsoleViewContentType.ERROR_OUTPUT),
  }

  fun print(text: String, type: TextType) = print(text, type.contentType)

  /** What is printed next belongs to the test [id]. */
  fun printStart(id: String)

  /** The test [id] has ended after [duration] ms. */
  fun printEnd(id: String, duration: Long)
}

package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType

/**
 * Where a script run before or after a request prints its output: the request's console.
 */
fun interface HttpResponseOutputAdapter {
  fun print(text: String, contentType: ConsoleViewContentType)
}

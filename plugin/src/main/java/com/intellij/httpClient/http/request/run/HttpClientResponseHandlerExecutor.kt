package com.intellij.httpClient.http.request.run

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.openapi.progress.ProgressIndicator

/**
 * Runs the response handler script of one request against its response (a JavaScript engine behind it).
 * [execute] and [close] are called on one thread, the tests of the result in between.
 */
interface HttpClientResponseHandlerExecutor {
  /** Where the script's output (`client.log`) goes. */
  fun configureStdout(printer: HttpClientOutputPrinter)

  @Throws(ExecutionException::class)
  fun execute(session: HttpClientSession, response: CommonClientResponse, script: String, indicator: ProgressIndicator): HttpResponseExecutionResult

  /** Ends the run; a script that ran without error writes the global variables it left back. */
  fun close()
}

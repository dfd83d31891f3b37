package com.intellij.httpClient.http.request.run

/**
 * The script run on a response (`> {% … %}` below the request); how it runs comes with the
 * JavaScript handlers.
 */
interface HttpClientResponseHandler {
  /** Runs the script on [response]; its output goes to [printer], its test results to [testPrinter]. */
  @Throws(com.intellij.execution.ExecutionException::class)
  fun handle(project: com.intellij.openapi.project.Project,
             response: com.intellij.httpClient.execution.common.CommonClientResponse,
             printer: com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter,
             testPrinter: com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter,
             singleResponseConsole: Boolean,
             indicator: com.intellij.openapi.progress.ProgressIndicator)
}

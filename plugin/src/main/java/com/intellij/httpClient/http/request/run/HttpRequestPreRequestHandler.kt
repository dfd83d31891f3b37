package com.intellij.httpClient.http.request.run

/**
 * The script run before a request is sent (`< {% … %}` above it); how it runs comes with the
 * JavaScript handlers.
 */
interface HttpRequestPreRequestHandler {
  /** Runs the script before [info] is sent; its output goes to [printer]. */
  @Throws(com.intellij.execution.ExecutionException::class)
  fun handle(printer: com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter, info: HttpRunRequestInfo)
}

package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientExecutionUtil
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer

/**
 * What the console prints for the outcome of a run: a response (status line, headers, body — JSON re-indented — and
 * timing), or the error that ended the run.
 */
abstract class HttpResponsePresentation {
  abstract fun print(console: ConsoleView, fileType: FileType?)

  private class Response(val response: CommonClientResponse,
                         val requestPointer: SmartPsiElementPointer<HttpRequest>,
                         val inplace: Boolean,
                         val withCookieJar: Boolean) : HttpResponsePresentation() {
    override fun print(console: ConsoleView, fileType: FileType?) {
      console.print(response.presentationHeader + "\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      if (response is RestClientResponseImpl) {
        for ((name, value) in response.headers) {
          console.print("$name: $value\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        }
      }
      console.print("\n", ConsoleViewContentType.NORMAL_OUTPUT)
      when (val body = response.body) {
        is CommonClientResponseBody.Text ->
          if (inplace) console.print(HttpClientExecutionUtil.formatResponse(body.content, fileType) + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
          else console.print("<Response body is ${body.length} characters long, not shown here>\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        is CommonClientResponseBody.Empty -> console.print("<Response body is empty>\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        is CommonClientResponseBody.Binary -> console.print("<Binary response body>\n", ConsoleViewContentType.SYSTEM_OUTPUT)
        is CommonClientResponseBody.TextStream -> console.print("<Streamed response body>\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
      (response as? RestClientResponseImpl)?.savedToFile?.let {
        console.print("\nResponse body saved to $it\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
      response.executionTime?.let {
        console.print("\nResponse time: $it ms\n", ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    }
  }

  private class Error(val message: String) : HttpResponsePresentation() {
    override fun print(console: ConsoleView, fileType: FileType?) {
      console.print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT)
    }
  }

  companion object {
    @JvmStatic
    fun createResponse(response: CommonClientResponse,
                       requestPointer: SmartPsiElementPointer<HttpRequest>,
                       inplace: Boolean,
                       withCookieJar: Boolean): HttpResponsePresentation = Response(response, requestPointer, inplace, withCookieJar)

    @JvmStatic
    fun createErrorResponse(message: String): HttpResponsePresentation = Error(message)
  }
}

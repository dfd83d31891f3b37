package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientExecutionUtil
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpSucceedResponsePresentation
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer

/** A response whose text body is shown in the console, formatted by its file type (JSON re-indented). */
open class HttpInplaceSucceedResponsePresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpSucceedResponsePresentation(response, request, withCookieJar) {
  override fun printBody(printer: HttpClientMessagePrinter, fileType: FileType?) {
    val body = body
    if (body is CommonClientResponseBody.Text) printer.print(HttpClientExecutionUtil.formatResponse(body.content, fileType) + "\n", ConsoleViewContentType.NORMAL_OUTPUT)
    else super.printBody(printer, fileType)
  }

  companion object {
    /** Whether [body] is an HTML page, by the extension its content type gives. */
    @JvmStatic
    fun isHtml(body: CommonClientResponseBody): Boolean = body.fileHint?.fileExtensionHint.let { it == "html" || it == "htm" }
  }
}

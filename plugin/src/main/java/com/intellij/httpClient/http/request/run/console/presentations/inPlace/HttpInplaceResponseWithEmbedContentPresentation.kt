package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.openapi.fileTypes.FileType
import com.intellij.httpClient.http.request.run.HttpRequestResponseFileResult
import com.intellij.httpClient.http.request.run.console.single.HttpResponseFoldingModelFactory
import java.util.function.Predicate
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A response whose body is shown in the console as an embedded view (an image, a PDF). The view is made in the
 * background, once a downloading body has arrived; the rest of the response is printed around it.
 */
abstract class HttpInplaceResponseWithEmbedContentPresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpInplaceSucceedResponsePresentation(response, request, withCookieJar) {
  /** Shows the body in [printer] as a view for [fileType]. */
  abstract suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType)

  override fun print(project: Project,
                     printer: HttpClientMessagePrinter,
                     pathToResponse: HttpRequestResponseFileResult?,
                     fileType: FileType,
                     isValid: Predicate<in FileType>,
                     responseFoldingModelProvider: HttpResponseFoldingModelFactory?,
                     onFinishPrinting: Runnable?) {
    printHeader(printer, responseFoldingModelProvider)
    printStatus(printer)
    printCookieStorage(project, printer)
    printer.print("\n", com.intellij.execution.ui.ConsoleViewContentType.NORMAL_OUTPUT)
    HttpClientCoroutinesService.getInstance(project).scope(Dispatchers.HttpClientTasks).launch {
      try {
        addEmbedContent(project, printer, body.fileHint?.fileTypeHint ?: fileType)
      }
      finally {
        printFooter(printer)
        onFinishPrinting?.run()
      }
    }
  }

  /** The content of the binary [body] once it has arrived; [property] is the property of the response it belongs to. */
  protected suspend fun awaitForContent(body: CommonClientResponseBody.Binary, printer: HttpClientMessagePrinter, property: () -> Any?): CommonClientResponseBody.Binary.Content =
    body.contentDescriptor.content.await()

  @JvmName("awaitForBodyContent")
  protected suspend fun CommonClientResponseBody.Binary.awaitForContent(printer: HttpClientMessagePrinter, property: () -> Any?): CommonClientResponseBody.Binary.Content =
    awaitForContent(this, printer, property)
}

package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceImageResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplacePdfResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceStreamingResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceSucceedResponsePresentation
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.isPdf
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer

/**
 * What the console prints for the outcome of a run: a response that arrived (an in-place presentation where the body
 * is shown in the console: text, image or PDF), or the error that ended the run.
 */
abstract class HttpResponsePresentation {
  /** Prints into [printer]; [onFinishPrinting] runs once all is printed, embedded content included. */
  abstract fun print(project: Project, printer: HttpClientMessagePrinter, fileType: FileType?, onFinishPrinting: Runnable?)

  /** What the console shows below the output for this response (the client-messages input of a stream); none here. */
  open fun provideResponseViewBottomComponent(project: Project): HttpResponseConsoleBottomComponent? = null

  private class Error(val message: String) : HttpResponsePresentation() {
    override fun print(project: Project, printer: HttpClientMessagePrinter, fileType: FileType?, onFinishPrinting: Runnable?) {
      printer.print(message + "\n", ConsoleViewContentType.ERROR_OUTPUT)
      onFinishPrinting?.run()
    }
  }

  companion object {
    @JvmStatic
    fun createResponse(response: CommonClientResponse,
                       requestPointer: SmartPsiElementPointer<HttpRequest>,
                       inplace: Boolean,
                       withCookieJar: Boolean): HttpResponsePresentation = when {
      !inplace -> HttpSucceedResponsePresentation(response, requestPointer, withCookieJar)
      HttpInplaceImageResponsePresentation.isImage(response.body) -> HttpInplaceImageResponsePresentation(response, requestPointer, withCookieJar)
      isPdf(response.body) -> HttpInplacePdfResponsePresentation(response, requestPointer, withCookieJar)
      response.body is CommonClientResponseBody.TextStream -> HttpInplaceStreamingResponsePresentation(response, requestPointer, withCookieJar)
      else -> HttpInplaceSucceedResponsePresentation(response, requestPointer, withCookieJar)
    }

    @JvmStatic
    fun createErrorResponse(message: String): HttpResponsePresentation = Error(message)
  }
}

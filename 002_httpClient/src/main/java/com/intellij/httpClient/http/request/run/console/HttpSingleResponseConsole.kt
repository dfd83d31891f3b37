package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer
import java.nio.file.Path

/**
 * The console of one run: prints the request line, then the response or the error, into a [ConsoleView].
 */
class HttpSingleResponseConsole(private val console: ConsoleView) : HttpResponseConsole {
  @Volatile
  private var onFinishPrinting: Runnable? = null

  /** The requests sent by this run, in the order sent. */
  private val sentRequests: MutableList<CommonClientRequest> = mutableListOf()

  /** Where the history saved each response, by request id. */
  private val savedResponses: MutableMap<String, Path> = linkedMapOf()

  private val printer = object : HttpClientOutputPrinter {
    override fun print(text: String, contentType: ConsoleViewContentType) = console.print(text, contentType)

    /** One console holds all output, so a test's output needs no marker of its own. */
    override fun printStart(id: String) {}
  }

  override fun lateInitialize() {}

  override fun showRequestMethod(): Boolean = true

  override fun onRequestStart(requestId: String, outputsCount: Int, requestPointer: SmartPsiElementPointer<HttpRequest>) {}

  override fun setRequest(requestInfo: HttpRunRequestInfo) {
    console.print("${requestInfo.requestMethod} ${requestInfo.requestURL ?: ""}".trimEnd() + "\n\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  override fun onRequestIgnored(requestId: String, message: String) {
    console.print("$requestId\n$message\n", ConsoleViewContentType.SYSTEM_OUTPUT)
  }

  override fun onRequestEnd(requestId: String) {}

  override fun setOnFinishPrintingCallback(callback: Runnable) {
    onFinishPrinting = callback
  }

  override fun getPreRequestHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerTestPrinter(): HttpResponseOutputAdapter = printer

  override fun addToHistory(request: CommonClientRequest) {
    synchronized(sentRequests) { sentRequests += request }
  }

  override fun setResponse(requestId: String, presentation: HttpResponsePresentation, fileType: FileType?) {
    presentation.print(console, fileType)
    onFinishPrinting?.run()
  }

  override fun setErrorResponse(requestId: String, presentation: HttpResponsePresentation) {
    presentation.print(console, null)
  }

  override fun onResponseSaved(requestId: String, responseFile: Path) {
    synchronized(savedResponses) { savedResponses[requestId] = responseFile }
  }
}

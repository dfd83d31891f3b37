package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.testframework.sm.runner.ui.SMTRunnerConsoleView
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.test.HttpClientTestViewInfo
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer
import java.nio.file.Path

/**
 * The console of one run: prints the request line, then the response or the error, into a [ConsoleView]; the tests of
 * the response handler go to the test view [testConsole].
 */
class HttpSingleResponseConsole(private val console: ConsoleView, testConsole: SMTRunnerConsoleView) : HttpResponseConsole {
  @Volatile
  private var onFinishPrinting: Runnable? = null

  /** The requests sent by this run, in the order sent. */
  private val sentRequests: MutableList<CommonClientRequest> = mutableListOf()

  /** Where the history saved each response, by request id. */
  private val savedResponses: MutableMap<String, Path> = linkedMapOf()

  private val printer = printerOf(console)

  private val testPrinter = printerOf(testConsole)

  private val testViewInfo = HttpClientTestViewInfo.create(testConsole.resultsViewer, testConsole.console)

  private fun printerOf(console: ConsoleView) = object : HttpClientOutputPrinter {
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

  /** The test view shows all the tests of the request once it has ended. */
  override fun onRequestEnd(requestId: String) {
    testViewInfo?.let { ApplicationManager.getApplication().invokeLater(it::flush) }
  }

  override fun setOnFinishPrintingCallback(callback: Runnable) {
    onFinishPrinting = callback
  }

  override fun getPreRequestHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerPrinter(): HttpResponseOutputAdapter = printer

  override fun getResponseHandlerTestPrinter(): HttpResponseOutputAdapter = testPrinter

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

package com.intellij.httpClient.http.request.run.console

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.SmartPsiElementPointer
import java.nio.file.Path

/**
 * The console a run prints to: the request, then its response or error. Requests are told apart by their id
 * ("METHOD URL", or only the URL when [showRequestMethod] is false).
 */
interface HttpResponseConsole {
  fun lateInitialize()

  fun showRequestMethod(): Boolean

  /** A run starts; [outputsCount] outputs (the response, and the response handler's if there is one) will follow. */
  fun onRequestStart(requestId: String, outputsCount: Int, requestPointer: SmartPsiElementPointer<HttpRequest>)

  fun setRequest(requestInfo: HttpRunRequestInfo)

  fun onRequestIgnored(requestId: String, message: String)

  fun onRequestEnd(requestId: String)

  /** Called each time the console has printed a response. */
  fun setOnFinishPrintingCallback(callback: Runnable)

  fun getPreRequestHandlerPrinter(): HttpResponseOutputAdapter

  fun getResponseHandlerPrinter(): HttpResponseOutputAdapter

  fun getResponseHandlerTestPrinter(): HttpResponseOutputAdapter

  fun addToHistory(request: CommonClientRequest)

  fun setResponse(requestId: String, presentation: HttpResponsePresentation, fileType: FileType?)

  fun setErrorResponse(requestId: String, presentation: HttpResponsePresentation)

  fun onResponseSaved(requestId: String, responseFile: Path)
}

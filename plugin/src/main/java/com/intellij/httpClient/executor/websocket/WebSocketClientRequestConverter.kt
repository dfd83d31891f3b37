/*
 * Builds a WebSocketClientRequest from the request's PSI inside a read action, with variables
 * resolved by the given substitutor. The URL keeps its query URL-encoded, the body becomes the
 * client messages, and the headers come from the execution support.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPsiElementPointer

/** Converts a `WEBSOCKET` request: its URL, the messages of its body and its headers; its Content-Type gives how messages are shown. */
internal class WebSocketClientRequestConverter : RequestConverter<WebSocketClientRequest>() {
  override val requestType: Class<WebSocketClientRequest>
    get() = WebSocketClientRequest::class.java

  override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): WebSocketClientRequest =
    runReadAction {
      // The pointed-to request must still exist, and its URL must resolve; a null for either
      // throws.
      val element = requestPsiPointer.element!!
      // For a MIME type such as "application/json; charset=UTF-8", only "application/json" is
      // looked up. With no MIME type the extension stays "txt".
      WebSocketClientRequest(
        element.getFullUrl(substitutor)!!.toUrlString(true),
        HttpRequestBidiStreamingMessages.createFromBody(element.requestBody, substitutor),
        WebSocketClientRequestExecutionSupport.getHeaders(element, substitutor),
        contentTypeExtension = element.mimeType?.let { HttpRequestHandler.extensionForMimeType(it.substringBefore(';').trim().lowercase()) } ?: "txt",
      )
    }

  /**
   * A WebSocket request has no external text form; this always returns the empty string.
   */
  override fun toExternalFormInner(request: WebSocketClientRequest, fileName: String?): String = ""
}

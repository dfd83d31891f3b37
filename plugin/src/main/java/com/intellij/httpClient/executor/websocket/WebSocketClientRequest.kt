package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.HttpRequestHeadersBuilder
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages

/**
 * A WebSocket request: the URL, the client messages of its body, the handshake headers, the subprotocol it asks for,
 * and the server message after which the client closes the connection (none by default).
 */
class WebSocketClientRequest(
  override val URL: String,
  val messages: HttpRequestBidiStreamingMessages?,
  val headers: HttpRequestHeadersBuilder = HttpRequestHeadersBuilder(),
  val subprotocol: String? = null,
  val contentTypeExtension: String = "txt",
  val isLastServerMessage: (String) -> Boolean = { false },
) : CommonClientRequest {
  /**
   * Must equal the "WEBSOCKET" string checked in canProcess; outgoing data travels in messages, so
   * textToSend stays empty.
   */
  override val httpMethod: String = "WEBSOCKET"
  override val textToSend: String = ""
}

/*
 * Holds a WebSocket request's URL, its optional outgoing messages and headers, and always reports
 * the method WEBSOCKET with empty body text.
 */
package com.intellij.httpClient.websocket

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages

class WebSocketClientRequest(
  override val URL: String,
  val messages: HttpRequestBidiStreamingMessages?,
  val headers: List<Pair<String, String>> = emptyList(),
) : CommonClientRequest {
  override val httpMethod: String = "WEBSOCKET"
  override val textToSend: String = ""
}

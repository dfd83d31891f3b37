/*
 * Presents a WebSocket connection's incoming message flow, its optional client message flow and
 * its status text as a common response whose body is a text stream. The body carries a file hint
 * derived from contentType, and the connection status becomes the presentation header.
 */
package com.intellij.httpClient.websocket

import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.PlainTextFileType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class WebSocketClientResponse(
  val content: Flow<CommonClientResponseBody.TextStream.Message>,
  val connectionStatus: String?,
  clientStream: MutableSharedFlow<CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage>?,
  private val contentType: FileType? = PlainTextFileType.INSTANCE,
  val closeConnection: (() -> Unit)? = null,
) : CommonClientResponse {
  /**
   * The getters read contentType each time they are called, and a null contentType makes both the
   * type hint and the extension hint null.
   */
  private val hint: CommonClientBodyFileHint = object : CommonClientBodyFileHint {
    override val fileTypeHint: FileType?
      get() = contentType
    override val fileExtensionHint: String?
      get() = contentType?.defaultExtension
    override val fileNameHint: String?
      get() = null
  }
  /**
   * Without a client flow the stream is null, so the body has no outgoing message channel.
   */
  private val stream = clientStream?.let { CommonClientResponseBody.TextStream.ClientMessagesStream("WebSocket", it) }

  override var executionTime: Long? = null
  override val body: CommonClientResponseBody.TextStream = CommonClientResponseBody.TextStream(content, hint, stream)
  /**
   * A null status shows as an empty header.
   */
  override val presentationHeader: String = connectionStatus ?: ""
}

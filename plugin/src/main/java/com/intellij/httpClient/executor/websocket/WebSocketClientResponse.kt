/*
 * Wraps a WebSocket exchange as a client response. Server messages become a text-stream body, and
 * an optional shared flow of client messages is attached to it as an outgoing stream labelled
 * "WebSocket". File hints for the body come from a content extension that defaults to txt.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

class WebSocketClientResponse(
  val content: Flow<Message>,
  val connectionStatus: String?,
  clientStream: MutableSharedFlow<ClientMessage>?,
  private val contentTypeExtension: String = "txt",
  val closeConnection: (() -> Unit)? = null,
) : CommonClientResponse {

  /**
   * Starts as null; this class never assigns it.
   */
  override var executionTime: Long? = null

  /**
   * A null status gives an empty header.
   */
  override val presentationHeader: String = connectionStatus ?: ""

  override val body: TextStream =
    TextStream(
      content,
      object : CommonClientBodyFileHint {
        // Looked up again on each read; an extension the registry doesn't know, such as "xyz",
        // gives null instead of the unknown type.
        override val fileTypeHint: FileType?
          get() = FileTypeRegistry.getInstance().getFileTypeByExtension(contentTypeExtension).takeIf { it !is UnknownFileType }

        override val fileExtensionHint: String
          get() = contentTypeExtension

        override val fileNameHint: String?
          get() = null
      },
      clientStream?.let { ClientMessagesStream("WebSocket", it) },
    )
}

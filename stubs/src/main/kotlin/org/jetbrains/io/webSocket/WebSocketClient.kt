// Stand-in for the host IDE API: a WebSocket client of the built-in web server, over its Netty channel.
package org.jetbrains.io.webSocket

import io.netty.buffer.ByteBuf
import io.netty.buffer.ByteBufAllocator
import io.netty.channel.Channel
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker
import org.jetbrains.io.jsonRpc.Client

class WebSocketClient internal constructor(private val channel: Channel, private val handshaker: WebSocketServerHandshaker) : Client() {
  val byteBufAllocator: ByteBufAllocator
    get() = channel.alloc()

  /** Sends [message] (UTF-8 text) as one text frame; the buffer is released once written. */
  fun send(message: ByteBuf) {
    channel.writeAndFlush(TextWebSocketFrame(message))
  }

  /** Sends [frame] and closes the connection. */
  fun disconnect(frame: CloseWebSocketFrame) {
    handshaker.close(channel, frame)
  }
}

// Stand-in for the host IDE API: a built-in web server handler that upgrades a GET request to a WebSocket and hands
// the text frames to a message server (on the connection's event loop).
package org.jetbrains.io.webSocket

import io.netty.channel.ChannelHandlerContext
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaderValues
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.PingWebSocketFrame
import io.netty.handler.codec.http.websocketx.PongWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshaker
import io.netty.handler.codec.http.websocketx.WebSocketServerHandshakerFactory
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Upgrades a GET request whose Upgrade header is websocket (case ignored) to a WebSocket, then
 * swaps this handler out of the Netty pipeline for a frame aggregator and an inner frame handler,
 * both capped at 16 MiB per message. Text frames go to the message server from getMessageServer
 * and pings get pongs. A close frame or a dropped channel calls disconnected for the client, at
 * most once, guarded by an atomic flag.
 */
abstract class WebSocketHandshakeHandler : HttpRequestHandler() {
  override fun isSupported(request: FullHttpRequest): Boolean =
    request.method() == HttpMethod.GET && request.headers().contains(HttpHeaderNames.UPGRADE, HttpHeaderValues.WEBSOCKET, true)

  abstract fun getMessageServer(): MessageServer

  /** Called once when the client's connection ends. */
  open fun disconnected(client: Client) {
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    val channel = context.channel()
    val location = "ws://${request.headers().get(HttpHeaderNames.HOST) ?: "localhost"}${request.uri()}"
    // "*": any subprotocol the client asks for (such as graphql-transport-ws) is accepted.
    val handshaker = WebSocketServerHandshakerFactory(location, "*", false, MAX_MESSAGE_SIZE).newHandshaker(request)
    if (handshaker == null) {
      WebSocketServerHandshakerFactory.sendUnsupportedVersionResponse(channel)
      return true
    }
    val client = WebSocketClient(channel, handshaker)
    val pipeline = context.pipeline()
    // The HTTP request handling of this connection gives way to the frame handling.
    pipeline.addAfter(context.name(), "webSocketAggregator", WebSocketFrameAggregator(MAX_MESSAGE_SIZE))
    pipeline.addAfter("webSocketAggregator", "webSocketFrames", FrameHandler(client, handshaker, getMessageServer()))
    pipeline.remove(context.handler())
    handshaker.handshake(channel, request)
    return true
  }

  private inner class FrameHandler(
    private val client: WebSocketClient,
    private val handshaker: WebSocketServerHandshaker,
    private val messageServer: MessageServer,
  ) : SimpleChannelInboundHandler<WebSocketFrame>() {
    private val ended = AtomicBoolean()

    override fun channelRead0(context: ChannelHandlerContext, frame: WebSocketFrame) {
      when (frame) {
        is TextWebSocketFrame -> messageServer.messageReceived(client, frame.text())
        is PingWebSocketFrame -> context.writeAndFlush(PongWebSocketFrame(frame.content().retain()))
        is CloseWebSocketFrame -> {
          handshaker.close(context.channel(), frame.retain())
          end()
        }
        else -> {}
      }
    }

    override fun channelInactive(context: ChannelHandlerContext) {
      end()
      super.channelInactive(context)
    }

    override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
      System.err.println("built-in server: WebSocket error: $cause")
      context.close()
    }

    private fun end() {
      if (ended.compareAndSet(false, true)) disconnected(client)
    }
  }

  private companion object {
    const val MAX_MESSAGE_SIZE = 16 * 1024 * 1024
  }
}

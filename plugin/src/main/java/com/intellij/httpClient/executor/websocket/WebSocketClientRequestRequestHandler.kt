/*
 * Opens one WebSocket connection per request and bridges it to the run's message streams. execute
 * connects and starts the handshake on the calling thread, then blocks up to 2000 ms for the
 * handshake status. It then launches a coroutine that writes client frames. Meanwhile the Netty
 * handler on the event loop feeds server frames into two streams: a replayed flow for the
 * response, and an unbounded channel the sender reads to pace WaitForServer parts. Channel closure
 * ends both streams and shuts the event loop down.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientDnsResolverProvider
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream.ClientMessage
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.engineV2.ApacheDnsResolverNettyGroup
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.openapi.Disposable
import io.netty.bootstrap.Bootstrap
import io.netty.channel.Channel
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioSocketChannel
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpClientCodec
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import io.netty.handler.codec.http.websocketx.TextWebSocketFrame
import io.netty.handler.codec.http.websocketx.WebSocketClientHandshakerFactory
import io.netty.handler.codec.http.websocketx.WebSocketFrameAggregator
import io.netty.handler.codec.http.websocketx.WebSocketVersion
import io.netty.handler.ssl.ClientAuth
import io.netty.handler.ssl.JdkSslContext
import kotlinx.coroutines.channels.Channel as MessageChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.transformWhile
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import java.net.URI
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

private const val WEBSOCKET_PRESENTABLE_NAME = "WebSocket"
/**
 * In milliseconds; bounds the handshake wait, the wait for the console to subscribe, and each wait
 * for an answered message to be processed.
 */
private const val WAIT_FOR_OPEN_SOCKET = 2000L
/**
 * Starts every connection failure text, before the cause's message.
 */
private const val ERROR_OPEN_CONNECTION_INFO = "_________________________________"

/**
 * Sends a WebSocket request with Netty: it connects (names resolved by the sender's DNS resolver), sends the
 * request's headers with the handshake, then the body's messages in order (a message after `=== wait-for-server` only
 * once a server message came) and the messages typed into the console; every server message streams into the
 * response until either side closes the connection.
 */
internal class WebSocketClientRequestRequestHandler : RequestHandler<WebSocketClientRequest> {
  override fun execute(request: WebSocketClientRequest, runContext: RunContext): CommonClientResponse {
    val uri = URI(request.URL)
    val port = if (uri.port != -1) uri.port else if (uri.scheme == "wss") 443 else 80
    // Unbounded replay lets a reader that subscribes late, or a second reader, still see every
    // message from the start, and tryEmit never fails for lack of room.
    val messages = MutableSharedFlow<Message>(replay = Int.MAX_VALUE)
    // Unbounded, so trySend from the event loop never drops a message; only the sending coroutine
    // reads it, to decide when WaitForServer parts may go.
    val serverMessages = MessageChannel<Message.Content>(MessageChannel.UNLIMITED)
    val clientStream = MutableSharedFlow<ClientMessage>(extraBufferCapacity = 64)
    // Completed with the upgrade response's status line, or completed exceptionally by
    // exceptionCaught if an error comes first.
    val handshake = CompletableFuture<String>()
    // The request headers are added to the upgrade request, the subprotocol (when set) is offered
    // there, and `true` allows extensions.
    val handshaker = WebSocketClientHandshakerFactory.newHandshaker(
      uri, WebSocketVersion.V13, request.subprotocol, true, DefaultHttpHeaders().apply { request.headers.build().forEach { add(it.first, it.second) } })
    // A client-mode TLS context built on the shared default SSL context, with no client
    // authentication.
    val sslContext = if (uri.scheme == "wss") JdkSslContext(HttpRequestExecutionHelperService.getInstance()!!.defaultSSLContext, true, ClientAuth.NONE) else null
    // One event loop thread per connection; it is shut down when the channel goes inactive or the
    // connect fails.
    val group = NioEventLoopGroup(1)

    val handler = object : SimpleChannelInboundHandler<Any>() {
      override fun channelRead0(context: ChannelHandlerContext, message: Any) {
        // Until the handshake completes, the inbound message is the aggregated HTTP upgrade
        // response. finishHandshake throws on a rejected upgrade, which reaches exceptionCaught
        // and fails the handshake future.
        if (!handshaker.isHandshakeComplete) {
          handshaker.finishHandshake(context.channel(), message as FullHttpResponse)
          // For example `HTTP/1.1 101 Switching Protocols`, which becomes the response status.
          handshake.complete(message.protocolVersion().text() + " " + message.status())
          return
        }
        when (message) {
          is TextWebSocketFrame -> {
            // Each text frame goes both to the response and to the sender's channel; other frame
            // kinds, apart from close, are ignored.
            val text = message.text()
            val content = Message.Content.Complete(text)
            messages.tryEmit(content)
            serverMessages.trySend(content)
            // The client closes as soon as the request's predicate marks a message as last.
            if (request.isLastServerMessage(text)) context.close()
          }
          is CloseWebSocketFrame -> context.close()
        }
      }

      // Runs on any close, whichever side started it: the response stream ends, the sender's
      // receive returns null, and the event loop stops.
      override fun channelInactive(context: ChannelHandlerContext) {
        messages.tryEmit(Message.ConnectionClosed.End)
        serverMessages.close()
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS)
      }

      override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
        // Before the handshake completes, the error fails the handshake wait; afterwards it is
        // emitted as a closing message. Either way the channel is closed.
        if (!handshake.completeExceptionally(cause)) messages.tryEmit(Message.ConnectionClosed.WithError(cause))
        context.close()
      }
    }

    val channel: Channel = try {
      // Host names are resolved through the client's configured DNS resolver.
      Bootstrap().group(group).channel(NioSocketChannel::class.java)
        .resolver(ApacheDnsResolverNettyGroup(HttpClientDnsResolverProvider.getInstance().dnsResolver))
        .handler(object : ChannelInitializer<SocketChannel>() {
          override fun initChannel(channel: SocketChannel) {
            // The TLS handler goes first in the pipeline, so every handler after it sees plain
            // data.
            sslContext?.let { channel.pipeline().addLast(it.newHandler(channel.alloc(), uri.host, port)) }
            // HTTP responses of up to 64 KiB are aggregated for the handshake, and fragmented
            // WebSocket messages are joined up to 16 MiB before reaching the handler.
            channel.pipeline().addLast(HttpClientCodec(), HttpObjectAggregator(65536), WebSocketFrameAggregator(1 shl 24), handler)
          }
        })
        .connect(uri.host, port).sync().channel()
        .also { handshaker.handshake(it) }
    }
    catch (e: Exception) {
      // The event loop is stopped here before the failure is reported as an execution error.
      group.shutdownGracefully(0, 1, TimeUnit.SECONDS)
      throw ExecutionException("$ERROR_OPEN_CONNECTION_INFO\n${e.message ?: e}", e)
    }
    val status = try {
      // Blocks the calling thread for up to 2000 ms; a timeout or a failed handshake is handled
      // below.
      handshake.get(WAIT_FOR_OPEN_SOCKET, TimeUnit.MILLISECONDS)
    }
    catch (e: Exception) {
      // Closing the channel also stops the event loop through channelInactive.
      channel.close()
      // get wraps a handshake failure, so the cause's message is preferred; a timeout has no cause
      // and falls back to its own message.
      return RestClientResponseImpl.createEmptyResponse("$ERROR_OPEN_CONNECTION_INFO\n${e.cause?.message ?: e.message ?: e}")
    }

    // The sender runs in the run's scope, so cancelling the run stops it.
    runContext.requestExecutionScope.launch {
      // The console collector keeps running for the connection's life, also when the body has no
      // messages.
      launch {
        // Messages typed into the console go out as they come; the body's own were sent already.
        clientStream.collect { if (!it.alreadySent) channel.writeAndFlush(TextWebSocketFrame(it.text)) }
      }
      // A request without body messages sends nothing more; console input still goes through the
      // collector.
      val iterator = request.messages?.startStreaming() ?: return@launch
      // The body's messages go once the console shows the stream (it subscribes besides the collector above), so it
      // shows each of them.
      withTimeoutOrNull(WAIT_FOR_OPEN_SOCKET) { clientStream.subscriptionCount.first { it > 1 } }
      // The server message the next client message answers; it is set after each receive and
      // cleared once one message has taken it.
      var answered: Message.Content? = null
      // Alternates between sending every message that is ready now and waiting for one server
      // message, which may release WaitForServer parts.
      while (true) {
        while (iterator.hasNext()) {
          // A message sent after a server message is shown after that message is printed.
          val message = ClientMessage(iterator.next().text, alreadySent = true, sentAfter = answered)
          answered = null
          // Waits at most 2000 ms until the console has processed the server message this one
          // follows.
          message.synchronizerWaiter?.waitMessageToAnswerProcessing(Duration.ofMillis(WAIT_FOR_OPEN_SOCKET))
          clientStream.emit(message)
          // The server messages that came before this one are used up by it.
          while (serverMessages.tryReceive().isSuccess) continue
          channel.writeAndFlush(TextWebSocketFrame(message.text))
        }
        // Null once the channel is closed and drained, which ends the loop; queued messages are
        // received first.
        val serverMessage = serverMessages.receiveCatching().getOrNull() ?: break
        answered = serverMessage
        // Lets the iterator release parts waiting for a server message, such as the subscribe of a
        // GraphQL run.
        iterator.consumeServerMessage(serverMessage.value)
      }
    }

    // Every reader (the console, a handler script's subscribers) gets every message, up to the first close.
    return WebSocketClientResponse(messages.transformWhile { emit(it); it is Message.Content }, "$WEBSOCKET_PRESENTABLE_NAME: $status", clientStream, request.contentTypeExtension)
      .also { response -> response.body.withConnectionDisposable(Disposable { channel.close() }) }
  }
}

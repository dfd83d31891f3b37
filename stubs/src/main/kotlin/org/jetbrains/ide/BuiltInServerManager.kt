// Stand-in for the host IDE API: the built-in web server, a Netty HTTP server on 127.0.0.1 that passes each request
// to the `com.intellij.httpRequestHandler` extensions in turn. It starts on first use, on the port of the system
// property `builtin.server.port` (0 or unset: any free port), and runs on daemon threads.
package org.jetbrains.ide

import io.netty.bootstrap.ServerBootstrap
import io.netty.channel.ChannelHandlerContext
import io.netty.channel.ChannelInitializer
import io.netty.channel.SimpleChannelInboundHandler
import io.netty.channel.nio.NioEventLoopGroup
import io.netty.channel.socket.SocketChannel
import io.netty.channel.socket.nio.NioServerSocketChannel
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpObjectAggregator
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpServerCodec
import io.netty.handler.codec.http.QueryStringDecoder
import io.netty.util.concurrent.DefaultThreadFactory
import org.jetbrains.io.Responses
import java.net.InetSocketAddress

class BuiltInServerManager private constructor() {
  @Volatile
  private var boundPort = -1

  /** The port the server listens on; starts the server if it is not running. */
  val port: Int
    get() = boundPort.takeIf { it >= 0 } ?: start()

  @Synchronized
  private fun start(): Int {
    if (boundPort >= 0) return boundPort
    val setting = System.getProperty(PORT_PROPERTY)?.trim()
    val requestedPort = if (setting.isNullOrEmpty()) 0 else setting.toIntOrNull()?.takeIf { it in 0..65535 }
      ?: throw IllegalStateException("cannot start the built-in server: $PORT_PROPERTY=$setting is not a port number")
    val group = NioEventLoopGroup(2, DefaultThreadFactory("built-in-server", true))
    val channel = try {
      ServerBootstrap()
        .group(group)
        .channel(NioServerSocketChannel::class.java)
        .childHandler(object : ChannelInitializer<SocketChannel>() {
          override fun initChannel(channel: SocketChannel) {
            channel.pipeline().addLast(HttpServerCodec(), HttpObjectAggregator(MAX_CONTENT_LENGTH), Dispatcher())
          }
        })
        .bind(InetSocketAddress("127.0.0.1", requestedPort))
        .sync()
        .channel()
    }
    catch (e: Exception) {
      group.shutdownGracefully()
      throw IllegalStateException("cannot start the built-in server: $e", e)
    }
    boundPort = (channel.localAddress() as InetSocketAddress).port
    return boundPort
  }

  /** Offers each request to the registered handlers in order: 403 when the first that supports it denies access, 404 when none takes it. */
  private class Dispatcher : SimpleChannelInboundHandler<FullHttpRequest>(false) {
    override fun channelRead0(context: ChannelHandlerContext, request: FullHttpRequest) {
      try {
        val status = dispatch(request, context)
        if (status != null) Responses.send(Responses.response(status.reasonPhrase()).setStatus(status), context.channel(), request)
      }
      catch (e: Throwable) {
        System.err.println("built-in server: ${request.method()} ${request.uri()} failed: $e")
        Responses.send(Responses.response("Internal Server Error").setStatus(HttpResponseStatus.INTERNAL_SERVER_ERROR), context.channel(), null)
      }
      finally {
        // A WebSocket handshake has used the request by now (it answers during process).
        request.release()
      }
    }

    /** The status to answer with when no handler answered, else null. */
    private fun dispatch(request: FullHttpRequest, context: ChannelHandlerContext): HttpResponseStatus? {
      for (handler in HttpRequestHandler.EP_NAME.extensionList) {
        if (!handler.isSupported(request)) continue
        if (!handler.isAccessible(request)) return HttpResponseStatus.FORBIDDEN
        if (handler.process(QueryStringDecoder(request.uri()), request, context)) return null
      }
      return HttpResponseStatus.NOT_FOUND
    }

    override fun exceptionCaught(context: ChannelHandlerContext, cause: Throwable) {
      System.err.println("built-in server: $cause")
      context.close()
    }
  }

  companion object {
    private const val PORT_PROPERTY = "builtin.server.port"
    private const val MAX_CONTENT_LENGTH = 64 * 1024 * 1024
    private val instance = BuiltInServerManager()

    @JvmStatic
    fun getInstance(): BuiltInServerManager = instance
  }
}

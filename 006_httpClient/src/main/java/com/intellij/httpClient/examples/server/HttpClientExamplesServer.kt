package com.intellij.httpClient.examples.server

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import org.jetbrains.ide.HttpRequestHandler

/**
 * A main class for loopback server component which provides handlers for GraphQL HTTP requests, GraphQL WebSocket requests
 * and a simple WebSocket request handler which just repeats a message several times for each client's request.
 */
internal class HttpClientExamplesServer : HttpRequestHandler() {

  private val handlers: List<HttpRequestHandler> = listOf(WebSocketClientHandler(),
                                                          GraphQLClientWebSocketHandler(),
                                                          GraphQLClientHttpHandler())

  override fun isSupported(request: FullHttpRequest): Boolean =
    request.uri().startsWith("/http-client/examples") && handlers.any { it.isSupported(request) }

  override fun isAccessible(request: HttpRequest): Boolean =
    super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean =
    handlers.firstOrNull { it.isSupported(request) }?.process(urlDecoder, request, context) ?: false

}

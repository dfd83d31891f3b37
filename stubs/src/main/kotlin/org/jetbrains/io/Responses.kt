// Stand-in for the host IDE API: helpers that build and send the built-in web server's HTTP responses.
package org.jetbrains.io

import io.netty.buffer.Unpooled
import io.netty.channel.Channel
import io.netty.channel.ChannelFutureListener
import io.netty.handler.codec.http.DefaultFullHttpResponse
import io.netty.handler.codec.http.FullHttpResponse
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.HttpUtil
import io.netty.handler.codec.http.HttpVersion

object Responses {
  /** A 200 OK response with [content] as its UTF-8 text body. */
  @JvmStatic
  fun response(content: String): FullHttpResponse =
    DefaultFullHttpResponse(HttpVersion.HTTP_1_1, HttpResponseStatus.OK, Unpooled.copiedBuffer(content, Charsets.UTF_8)).apply {
      headers().set(HttpHeaderNames.CONTENT_TYPE, "text/plain; charset=utf-8")
    }

  /** Adds [extraHeaders] and Content-Length, keeps the connection alive if [request] asks so (else closes it after the write). */
  @JvmStatic
  @JvmOverloads
  fun send(response: FullHttpResponse, channel: Channel, request: HttpRequest?, extraHeaders: HttpHeaders? = null) {
    extraHeaders?.let { response.headers().setAll(it) }
    HttpUtil.setContentLength(response, response.content().readableBytes().toLong())
    val keepAlive = request != null && HttpUtil.isKeepAlive(request)
    HttpUtil.setKeepAlive(response, keepAlive)
    val future = channel.writeAndFlush(response)
    if (!keepAlive) future.addListener(ChannelFutureListener.CLOSE)
  }
}

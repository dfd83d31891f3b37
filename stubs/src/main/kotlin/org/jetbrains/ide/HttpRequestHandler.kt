// Stand-in for the host IDE API: a handler of requests to the built-in web server, registered under the extension
// point `com.intellij.httpRequestHandler`; by default it takes GET and HEAD requests from a local origin.
package org.jetbrains.ide

import com.intellij.openapi.extensions.ExtensionPointName
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import java.net.URI

abstract class HttpRequestHandler {
  open fun isSupported(request: FullHttpRequest): Boolean =
    request.method() == HttpMethod.GET || request.method() == HttpMethod.HEAD

  /** The local-origin check: the Host header names a loopback host, and so does an Origin or Referer header if any. */
  open fun isAccessible(request: HttpRequest): Boolean {
    val headers = request.headers()
    val host = headers.get(HttpHeaderNames.HOST) ?: return false
    if (!isLoopback(hostName(host))) return false
    return listOf(HttpHeaderNames.ORIGIN, HttpHeaderNames.REFERER).all { name ->
      val value = headers.get(name) ?: return@all true
      val uriHost = runCatching { URI(value).host }.getOrNull() ?: return@all false
      isLoopback(uriHost)
    }
  }

  /** Answers the request; false lets the next handler try. */
  abstract fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<HttpRequestHandler> = ExtensionPointName("com.intellij.httpRequestHandler")

    /** `localhost:8080` -> `localhost`, `[::1]:8080` -> `::1`. */
    private fun hostName(hostAndPort: String): String =
      if (hostAndPort.startsWith("[")) hostAndPort.substringAfter('[').substringBefore(']')
      else hostAndPort.substringBefore(':')

    private fun isLoopback(host: String): Boolean {
      val name = host.removePrefix("[").removeSuffix("]").lowercase()
      return name == "localhost" || name == "::1" || name == "0:0:0:0:0:0:0:1" ||
             (name.startsWith("127.") && name.split('.').let { parts -> parts.size == 4 && parts.all { it.toIntOrNull() in 0..255 } })
    }
  }
}

/*
 * Accepts WebSocket connections on the ws path and answers each message, parsed as JSON with
 * message and repeat, by sending the message back in a JSON object as many times as asked.
 * Malformed JSON gets an error object. Access also requires a scheduled request, as in the main
 * server.
 */
package com.intellij.httpClient.examples.server

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.intellij.openapi.util.text.StringUtil
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpRequest
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler

/**
 * A loopback WebSocket handler which repeats each received message the requested number of times.
 */
internal class WebSocketClientHandler : WebSocketHandshakeHandler() {

  private val gson = Gson()

  override fun isSupported(request: FullHttpRequest): Boolean =
    super.isSupported(request) && request.uri().startsWith("/http-client/examples/ws")

  override fun isAccessible(request: HttpRequest): Boolean =
    super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()

  override fun getMessageServer() = object : MessageServer {
    override fun messageReceived(client: Client, message: CharSequence) {
      // Only WebSocket clients can be sent replies.
      if (client !is WebSocketClient) return

      val repeatWSMessage = try {
        gson.fromJson(message.toString(), WebSocketRepeatMessage::class.java)
      }
      catch (_: JsonSyntaxException) {
        client.send("""{"error": "malformed JSON"}""")
        return
      }

      // An empty frame reads as null, and an object without "message" as a null message: nothing to repeat.
      val (messageToRepeat, repeat) = repeatWSMessage ?: return
      // Backslashes and quotes are escaped before newlines are replaced, because the reverse order
      // would double the backslash added for each newline; a"b becomes a\"b.
      val escapedMessage = StringUtil.escapeChars(messageToRepeat ?: return, '\\', '"').replace("\n", "\\n")

      // A null repeat sends one reply, repeat 3 sends three, and zero or a negative number sends
      // none.
      for (i in 0 until (repeat ?: 1)) client.send("""{"message": "$escapedMessage"}""")
    }

  }

  /**
   * The handler keeps no per-client state, so nothing needs releasing.
   */
  override fun disconnected(client: Client) {

  }
}

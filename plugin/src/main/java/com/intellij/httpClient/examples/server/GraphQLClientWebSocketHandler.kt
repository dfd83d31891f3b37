/*
 * Serves a graphql-ws style protocol over WebSocket for handshakes whose URI starts with the
 * example path. Each text frame is read as JSON with a type and an optional payload. "ping" and
 * "connection_init" get "pong" and "connection_ack", while "subscribe" parses the payload into a
 * GraphQL query and runs it through an executor keyed by operation and function name. A single
 * result is sent as "next" followed by "complete", and a subscription stream is collected in a
 * coroutine whose job sits in the client's user data, so disconnecting cancels it. Malformed JSON
 * or an unparsable request produces an "error" message and a close frame.
 */
package com.intellij.httpClient.examples.server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonSyntaxException
import com.intellij.httpClient.examples.server.GraphQLQuery.Operation
import com.intellij.httpClient.examples.server.GraphQLResponse.SubscriptionStream
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.openapi.util.Key
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.websocketx.CloseWebSocketFrame
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.intellij.lang.annotations.Language
import org.jetbrains.io.jsonRpc.Client
import org.jetbrains.io.jsonRpc.MessageServer
import org.jetbrains.io.webSocket.WebSocketClient
import org.jetbrains.io.webSocket.WebSocketHandshakeHandler
import java.util.EnumMap

@Suppress("UnstableApiUsage")
internal class GraphQLClientWebSocketHandler : WebSocketHandshakeHandler() {

  override fun isSupported(request: FullHttpRequest): Boolean {
    // Both the base handshake check and the prefix must pass, so any URI that merely begins with
    // this path, including one with a query string, is accepted.
    return super.isSupported(request) && request.uri().startsWith("/http-client/examples/graphql-ws")
  }

  // Running subscription of a client, cancelled when the client disconnects
  private val JOB_KEY: Key<Job> = Key.create("http.client.examples.server.subscription.job")

  override fun disconnected(client: Client) {
    // Does nothing if the client never started a subscription.
    client.getUserData(JOB_KEY)?.cancel()
  }

  private val gson = Gson()

  /**
   * A function name missing from these maps makes execute return null, which the subscribe branch
   * reports as a malformed request.
   */
  private val executor: GraphQLExecutor = GraphQLExecutor(EnumMap<Operation, Map<String, GraphQLFunction>>(Operation::class.java).also { operations ->
    operations[Operation.QUERY] = mapOf(
      "getUser" to GetUserFunction,
      "getCommentsWith" to GetCommentsWithFunction
    )

    operations[Operation.MUTATION] = mapOf(
      "newComment" to NewCommentFunction
    )

    operations[Operation.SUBSCRIPTION] = mapOf(
      "newComments" to NewCommentsFunction
    )
  })

  override fun getMessageServer(): MessageServer {
    return object : MessageServer {
      override fun messageReceived(client: Client, message: CharSequence) {
        // Replies are sent to a WebSocketClient, so other client kinds are ignored without a
        // reply.
        if (client !is WebSocketClient) return

        val clientMessage: GraphQLWsMessage
        try {
          clientMessage = gson.fromJson(message.toString(), GraphQLWsMessage::class.java)
        } catch (e: JsonSyntaxException) {
          send(client, message("error", """{"error": "malformed JSON"}"""))
          client.disconnect(CloseWebSocketFrame())
          return
        }

        // There is no else branch, so any other type, including a client "complete", is silently
        // ignored.
        when (clientMessage.type) {
          "ping" -> send(client, message("pong"))
          "connection_init" -> send(client, message("connection_ack"))
          "subscribe" -> {
            val payload = clientMessage.payload
            if (payload == null) {
              send(client, message("error", """{"error": "payload expected"}"""))
              client.disconnect(CloseWebSocketFrame())
              return
            }

            val subscribe = gson.fromJson(payload, GraphQLRequest::class.java)
            val request = parseQuery(subscribe)
            if (request == null) {
              send(client, message("error", """{"error": "malformed GraphQL request"}"""))
              client.disconnect(CloseWebSocketFrame())
              return
            }

            val response = executor.execute(request, subscribe.variables)
            if (response is SubscriptionStream) {
              val job = HttpClientCoroutinesService.getInstance().scope(Dispatchers.HttpClientTasks)
                .launch {
                  response.stream.collect {
                    // Each emitted value is wrapped as {"data": value}, so an item X goes out as a
                    // "next" message with payload {"data":X}.
                    val gqlResponse: MutableMap<String, Any?> = mutableMapOf("data" to it)
                    send(client, message("next", gson.toJson(gqlResponse)))
                  }
                }
              // Stored so disconnected() can cancel the collecting coroutine; the stream branch
              // itself never sends "complete". A subscription it replaces is cancelled now.
              client.getUserData(JOB_KEY)?.cancel()
              client.putUserData(JOB_KEY, job)
            } else if (response is GraphQLResponse.Single) {
              send(client, message("next", gson.toJson(response)))
              send(client, message("complete"))
            } else if (response == null) {
              send(client, message("error", """{"error": "malformed GraphQL request"}"""))
            }
          }
        }
      }
    }
  }

  /**
   * Builds the frame by joining strings, so the payload must already be JSON text; message("pong")
   * gives {"type": "pong"}, and adding a payload P gives {"type": "error","payload": P}.
   */
  private fun message(type: String, @Language("JSON") payload: String? = null): String {
    return mutableListOf("\"type\": \"$type\"").apply {
      payload?.let { add("\"payload\": $it") }
    }.joinToString(prefix = "{", postfix = "}", separator = ",")
  }

  /**
   * The payload stays a raw JsonElement so that the subscribe branch can deserialise it later as a
   * GraphQLRequest.
   */
  private data class GraphQLWsMessage(val type: String, val payload: JsonElement?)
}

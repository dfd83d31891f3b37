/*
 * Routes loopback requests under the examples path to one of three handlers and holds helpers that
 * those handlers share. A request is taken only if its URI has the examples prefix and some
 * handler accepts it, and it is reachable only while the manager reports a scheduled request. The
 * helpers resolve GraphQL argument values, shape comment results from a selection, send UTF-8 text
 * to WebSocket clients and parse JSON with a caller-supplied error path.
 */
package com.intellij.httpClient.examples.server

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.intellij.openapi.util.text.StringUtil
import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.DefaultHttpHeaders
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpHeaders
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.QueryStringDecoder
import kotlin.text.Charsets
import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.webSocket.WebSocketClient

/**
 * A main class for loopback server component which provides handlers for GraphQL HTTP requests, GraphQL WebSocket requests
 * and a simple WebSocket request handler which just repeats a message several times for each client's request.
 */
internal class HttpClientExamplesServer : HttpRequestHandler() {

  /**
   * process hands a request to the first handler in this list that accepts it, so if two handlers
   * accept the same request, the earlier one wins.
   */
  private val handlers: List<HttpRequestHandler> = listOf(WebSocketClientHandler(),
                                                          GraphQLClientWebSocketHandler(),
                                                          GraphQLClientHttpHandler())

  /**
   * A request under the prefix that no handler accepts is still not taken.
   */
  override fun isSupported(request: FullHttpRequest): Boolean =
    request.uri().startsWith("/http-client/examples") && handlers.any { it.isSupported(request) }

  /**
   * On top of the base check, access is refused unless the manager reports a scheduled request.
   */
  override fun isAccessible(request: HttpRequest): Boolean =
    super.isAccessible(request) && HttpClientExampleServerManager.getInstance().isRequestScheduled()

  /**
   * Returns false when no handler accepts, so the request is not reported as handled.
   */
  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean =
    handlers.firstOrNull { it.isSupported(request) }?.process(urlDecoder, request, context) ?: false

}

private const val WEB_SOCKET_PREFIX = "/http-client/examples/ws"

private const val GRAPH_QL_HTTP_PREFIX = "/http-client/examples/graphql"
/**
 * This path also starts with GRAPH_QL_HTTP_PREFIX, so a bare startsWith test on the HTTP prefix
 * matches WebSocket paths as well.
 */
private const val GRAPH_QL_WS_PREFIX = "/http-client/examples/graphql-ws"

private const val MALFORMED_JSON_ERROR = """{"error": "malformed JSON"}"""
private const val MALFORMED_GRAPHQL_REQUEST_ERROR = """{"error": "malformed GraphQL request"}"""

internal fun parseQuery(jsonBody: GraphQLRequest): GraphQLQuery? {
  // Literal backslash-n pairs are removed rather than turned into spaces, and whitespace runs then
  // shrink to one space: "{\n  getUser }" becomes "{ getUser }", but "a\nb" becomes "ab".
  val query = StringUtil.collapseWhiteSpace(jsonBody.query.replace("\\n", ""))

  return GraphQLParser(query).parseQuery()
}

internal fun WebSocketClient.send(message: String) {
  // The text is encoded as UTF-8 into a buffer from the client's own allocator, and that buffer is
  // then sent.
  val buf = byteBufAllocator.buffer()
  buf.writeCharSequence(message, Charsets.UTF_8)
  send(buf)
}

// The GraphQL WebSocket handler calls it in this form
@JvmName("sendTo")
internal fun send(client: WebSocketClient, message: String) = client.send(message)

// Resolves a "$name" reference from the variables, otherwise strips surrounding quotes from a literal value
internal fun getValue(value: String, variables: Map<String, String>?): String? =
  if (value.startsWith("$"))
    /**
     * trimStart removes every leading '$', so "$$x" looks up "x"; the result is null when there
     * are no variables or the key is missing.
     */
    variables?.get(value.trimStart('$'))
  else {
    // Only the first character is checked, but trim strips quotes from both ends: "\"hi\"" gives
    // "hi", and an unquoted value is returned as is.
    if (value.startsWith("\"")) value.trim('"') else value
  }

/**
 * The map has one entry per selected field, so selecting {text by} gives {"text": text, "by":
 * userName}. Any sub-selection or other field name returns null, and an empty selection gives an
 * empty map.
 */
internal fun createComment(fieldBody: GraphQLBody, text: String, userName: String): Map<String, Any>? {
  val commentBody = mutableMapOf<String, Any>()
  for ((commentField, commentFieldBody) in fieldBody.fields) {
    if (commentFieldBody != null) return null
    when (commentField) {
      "by" -> commentBody["by"] = userName
      "text" -> commentBody["text"] = text
      else -> return null
    }
  }
  return commentBody
}

/**
 * onError returns Nothing, so it must throw or, since this is inline, return from the caller; a
 * parse result is therefore never returned after a syntax error.
 */
private inline fun <reified T> Gson.fromJson(json: CharSequence, onError: (JsonSyntaxException) -> Nothing): T = try {
  fromJson(json.toString(), T::class.java)
}
catch (e: JsonSyntaxException) {
  onError(e)
}

internal fun contentType(type: String): HttpHeaders {
  return DefaultHttpHeaders().set("content-type", type)
}

/**
 * Schema text for the example API: two queries, one mutation taking userName and text, one
 * subscription, and the User and Comment types.
 */
private const val SCHEME = """
type Query {
    getUser(userName: String): User
    getCommentsWith(text: String): [Comment]
}

type Mutation {
    newComment(userName: String, text: String): Comment
}

type Subscription {
    newComments : Comment
}

type User {
    name: String,
    comments: [Comment]
}

type Comment {
    text: String,
    by: String
}
"""

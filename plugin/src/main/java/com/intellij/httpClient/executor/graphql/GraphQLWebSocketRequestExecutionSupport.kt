/*
 * Plugs GraphQL subscriptions into the WebSocket client. The scheme list and the request handler
 * both come from a WebSocket support instance, and only the converter is GraphQL-specific: it
 * turns the request body into a fixed two-message script. The converter reads the last body part
 * inside a read action and splits it into query and variables with findJsonPartInGraphQLText. It
 * then builds a WebSocketClientRequest whose isLastServerMessage predicate ends the run, and the
 * shared handler does all sending, waiting and closing.
 */
package com.intellij.httpClient.executor.graphql

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.executor.websocket.WebSocketClientRequest
import com.intellij.httpClient.executor.websocket.WebSocketClientRequestExecutionSupport
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.PartType
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages.RawMessagePart
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPsiElementPointer

/**
 * Runs `GRAPHQL` requests over "ws" or "wss" in the graphql-transport-ws protocol: `connection_init`, then, once the
 * server acknowledged, a `subscribe` with the body's query and its trailing JSON variables; every server message streams
 * into the console, and the client closes the connection when the server sends `complete`.
 */
class GraphQLWebSocketRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  /**
   * The scheme list and the request handler are taken from this instance, so GraphQL runs go
   * through the same Netty handler as WEBSOCKET requests.
   */
  private val webSocketSupport = WebSocketClientRequestExecutionSupport()

  override fun supportedMethods(): Collection<String> = listOf(METHOD)

  /**
   * Debug runs are refused, and only the schemes listed by the WebSocket support qualify.
   */
  override fun canProcess(requestContext: RequestContext): Boolean =
    !requestContext.debugMode && requestContext.method == METHOD && requestContext.scheme in supportedSchemes

  override val needsScheme: Boolean
    get() = true

  override val supportedSchemes: List<String>
    get() = webSocketSupport.supportedSchemes

  override val requestHandler: RequestHandler<WebSocketClientRequest>
    get() = webSocketSupport.requestHandler

  /**
   * This is a getter, so each access builds a new converter object; the converter holds no state.
   */
  override val requestConverter: RequestConverter<WebSocketClientRequest>
    get() = object : RequestConverter<WebSocketClientRequest>() {
      override val requestType: Class<WebSocketClientRequest>
        get() = WebSocketClientRequest::class.java

      override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                                      substitutor: HttpRequestVariableSubstitutor): WebSocketClientRequest = runReadAction {
        val element = requestPsiPointer.element!!
        // Only the last HttpMessageBody of a messages group is used; a body of another kind, or no
        // body, leaves text empty and the query blank.
        val body = (element.requestBody as? HttpRequestMessagesGroup)?.requestMessageList?.filterIsInstance<HttpMessageBody>()?.lastOrNull()
        val text = body?.let { HttpRequestPsiConverter.fillVariables(it.contentRange.substring(it.text), substitutor, element.project, null) }.orEmpty()
        // For `subscription { a } {"x": 1}` this is the offset of the second top-level block, so
        // the query is `subscription { a }` and the variables are {"x": 1}. With a single block it
        // is null and the whole text is the query.
        val jsonStart = findJsonPartInGraphQLText(text)
        val payload = JsonObject()
        payload.addProperty("query", (if (jsonStart != null) text.substring(0, jsonStart) else text).trim())
        // Variables that do not parse as JSON are left out rather than failing the conversion, and
        // the query still goes without them.
        jsonStart?.let { runCatching { JsonParser.parseString(text.substring(it)) }.getOrNull() }?.let { payload.add("variables", it) }
        // The subscription id is always 1; each execution opens its own connection.
        val subscribe = JsonObject().apply { addProperty("id", "1"); addProperty("type", "subscribe"); add("payload", payload) }
        // connection_init is sent at once, and subscribe is WaitForServer, so the handler sends it
        // only after a server message has arrived.
        val parts = listOf(RawMessagePart("""{"type": "connection_init"}""", PartType.Immediate), RawMessagePart(subscribe.toString(), PartType.WaitForServer))
        // The text was already substituted above, so the message stream applies no further
        // substitution.
        val messages = HttpRequestBidiStreamingMessages.createFromCustomIterable(element.project, HttpRequestVariableSubstitutor.withoutAnySubstitution(),
                                                                                 object : HttpRequestBidiStreamingMessages.ClientMessagesIterable {
                                                                                   override fun iterator() = HttpRequestBidiStreamingMessages.LinearMessages(parts)
                                                                                 })
        // A null full URL fails the conversion at the !!. Server messages are shown as JSON, and
        // the run ends on a message that parses as an object with type `complete`; unparsable
        // messages count as not last.
        WebSocketClientRequest(element.getFullUrl(substitutor)!!.toUrlString(true), messages, WebSocketClientRequestExecutionSupport.getHeaders(element, substitutor),
                               subprotocol = "graphql-transport-ws", contentTypeExtension = "json",
                               isLastServerMessage = { runCatching { JsonParser.parseString(it).asJsonObject.get("type")?.asString == "complete" }.getOrDefault(false) })
      }

      // As with WEBSOCKET requests, the external form is empty.
      override fun toExternalFormInner(request: WebSocketClientRequest, fileName: String?): String = ""
    }

  companion object {
    /**
     * The request method this support claims, matched exactly in canProcess.
     */
    private const val METHOD: String = "GRAPHQL"
  }
}

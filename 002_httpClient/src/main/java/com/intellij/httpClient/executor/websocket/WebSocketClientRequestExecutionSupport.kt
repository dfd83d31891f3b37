/*
 * Plugs WebSocket requests into the shared request-execution framework. canProcess accepts a
 * request only when it is not in debug mode, its method is WEBSOCKET and its scheme is ws or wss.
 * The converter then builds a WebSocketClientRequest from the request PSI, and the handler
 * executes it. Conversion runs inside a read action and resolves the full URL, the bidirectional
 * streaming messages and the headers through one substitutor.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.http.request.HttpRequestHeadersBuilder
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.concurrency.annotations.RequiresReadLock
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
class WebSocketClientRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  companion object {
    /**
     * Shared by canProcess and getSupportedSchemes, so the accepted schemes and the advertised
     * schemes cannot drift apart.
     */
    private val SCHEMES = listOf("ws", "wss")

    /**
     * The read-lock requirement is declared but not asserted at runtime, so callers such as
     * psiToCommonRequest must already hold read access.
     */
    @RequiresReadLock(generateAssertion = false)
    fun getHeaders(element: HttpRequest, substitutor: HttpRequestVariableSubstitutor): HttpRequestHeadersBuilder = HttpRequestHeadersBuilder().apply {
      element.headerFieldList.forEach {
        // Both sides are lowercased, so "content-type" or "CONTENT-TYPE" is dropped the same as
        // "Content-Type". Every other header is kept with its value after variable substitution.
        if (!it.name.lowercase().equals("Content-Type".lowercase())) {
          add(it.name to it.getValue(substitutor))
        }
      }
    }
  }

  override fun supportedMethods(): Collection<String> {
    return listOf("WEBSOCKET")
  }

  override fun canProcess(requestContext: RequestContext): Boolean {
    // A request in debug mode is rejected here even when its method and scheme match.
    return !requestContext.debugMode
           && requestContext.method == "WEBSOCKET"
           && requestContext.scheme in SCHEMES
  }

  override fun getRequestHandler(): RequestHandler<WebSocketClientRequest> {
    return WebSocketClientRequestRequestHandler()
  }

  override fun getRequestConverter(): RequestConverter<WebSocketClientRequest> {
    return object : RequestConverter<WebSocketClientRequest>() {
      override fun getRequestType(): Class<WebSocketClientRequest> {
        return WebSocketClientRequest::class.java
      }

      /**
       * The converter reads PSI through the pointer, so the whole conversion runs under
       * runReadAction.
       */
      override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): WebSocketClientRequest = runReadAction {
        val element = requestPsiPointer.element!!

        WebSocketClientRequest(
          getFullUrl(element, substitutor)!!.toUrlString(true),
          HttpRequestBidiStreamingMessages.createFromBody(element.requestBody, substitutor),
          getHeaders(element, substitutor)
        )
      }

      /**
       * This converter exports a WebSocket request as an empty string.
       */
      override fun toExternalFormInner(request: WebSocketClientRequest, fileName: String?): String = ""
    }
  }

  /**
   * A scheme is required, which is what canProcess checks against SCHEMES.
   */
  override fun getNeedsScheme(): Boolean {
    return true
  }

  override fun getSupportedSchemes(): List<String> {
    return SCHEMES
  }
}

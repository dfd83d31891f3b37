/*
 * Declares the HTTP client's support for WebSocket requests: it accepts only the WEBSOCKET method
 * with scheme ws or wss, and never in debug mode. Each property read supplies a new handler and
 * converter. The companion builds request headers with variables resolved and Content-Type left
 * out.
 */
package com.intellij.httpClient.executor.websocket

import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.http.request.HttpRequestHeadersBuilder
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.concurrency.annotations.RequiresReadLock

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
class WebSocketClientRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  override val needsScheme: Boolean
    get() = true
  override val supportedSchemes: List<String>
    get() = SCHEMES

  /**
   * Each read creates a new instance; nothing is cached.
   */
  override val requestHandler: RequestHandler<WebSocketClientRequest>
    get() = WebSocketClientRequestRequestHandler()

  override val requestConverter: RequestConverter<WebSocketClientRequest>
    get() = WebSocketClientRequestConverter()

  companion object {
    private const val METHOD: String = "WEBSOCKET"

    private const val SCHEME: String = "ws"
    private const val SECURED_SCHEME: String = "wss"
    private val SCHEMES: List<String> = listOf(SCHEME, SECURED_SCHEME)

    // No assertion is generated, so callers must hold the read lock themselves while the PSI
    // header list is read.
    @RequiresReadLock(generateAssertion = false)
    fun getHeaders(
      element: HttpRequest,
      substitutor: HttpRequestVariableSubstitutor,
    ): HttpRequestHeadersBuilder {
      return HttpRequestHeadersBuilder().apply {
        // Names are compared case-insensitively, so "content-type" is dropped as well; the
        // remaining headers keep their order.
        element.headerFieldList
          .filterNot { it.name.lowercase() == "Content-Type".lowercase() }
          .forEach { add(it.name to it.getValue(substitutor)) }
      }
    }
  }

  override fun supportedMethods(project: Project?): Collection<String> =
    listOf(METHOD)

  /**
   * Delegates with a null project; the method list here ignores the project.
   */
  override fun supportedMethods(): Collection<String> =
    supportedMethods(null)

  /**
   * Example: WEBSOCKET with "wss" passes, while "http", debug mode or a lowercase "websocket"
   * method returns false.
   */
  override fun canProcess(requestContext: RequestContext): Boolean =
    requestContext.debugMode.not() &&
    requestContext.method == METHOD &&
    requestContext.scheme in SCHEMES
}

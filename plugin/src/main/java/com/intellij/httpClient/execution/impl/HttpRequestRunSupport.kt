/*
 * Runs plain HTTP requests outside debug mode, serving the HTTP methods from UrlConstants over the
 * http and https schemes.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.microservices.url.UrlConstants

open class HttpRequestRunSupport : RequestExecutionSupport<RestClientRequest> {
  /**
   * Debug mode is excluded here, and HttpRequestDebugSupport differs only in this check, so the
   * two never both accept the same context.
   */
  override fun canProcess(requestContext: RequestContext): Boolean {
    return !requestContext.debugMode && UrlConstants.HTTP_METHODS.contains(requestContext.method) && SCHEMES.contains(requestContext.scheme)
  }

  override val requestHandler: RequestHandler<RestClientRequest>
    get() = HttpRequestHandler()

  override val requestConverter: RequestConverter<RestClientRequest>
    get() = HttpRequestConverter()

  override fun supportedMethods(): Collection<String> {
    return UrlConstants.HTTP_METHODS
  }

  /**
   * A scheme is required, so "http", the first entry in SCHEMES, becomes the default scheme for
   * these methods.
   */
  override val needsScheme: Boolean
    get() = true

  override val supportedSchemes: List<String>
    get() = SCHEMES


  companion object {
    @JvmStatic
    protected val SCHEMES : List<String> = listOf("http", "https")
  }
}

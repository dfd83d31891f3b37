/*
 * Declares which requests the plain HTTP runner accepts, and supplies the handler and converter
 * used to run them. A request qualifies only outside debug mode, with a method listed in
 * UrlConstants.HTTP_METHODS and a scheme of http or https.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.microservices.url.UrlConstants

internal open class HttpRequestRunSupport: RequestExecutionSupport<RestClientRequest> {

  override fun canProcess(requestContext: RequestContext): Boolean =
    !requestContext.debugMode && requestContext.method in UrlConstants.HTTP_METHODS && requestContext.scheme in SCHEMES

  /**
   * A new handler and converter are created on every call; neither is cached here.
   */
  override fun getRequestHandler(): RequestHandler<RestClientRequest> = HttpRequestHandler()
  override fun getRequestConverter() = HttpRequestConverter()

  override fun supportedMethods(): Collection<String> = UrlConstants.HTTP_METHODS

  override val needsScheme: Boolean
    get() = true
  override fun getSupportedSchemes(): List<String> = SCHEMES
  companion object {

    @JvmStatic
    protected val SCHEMES: List<String> = listOf("http", "https")
  }
}

/*
 * Selects the debug variant of HTTP request execution. It accepts the same HTTP methods and
 * http/https schemes as the run support, but only in debug mode, and it hands requests to
 * HttpDebugRequestHandler.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.microservices.url.UrlConstants

class HttpRequestDebugSupport : HttpRequestRunSupport() {
  override fun canProcess(requestContext: RequestContext): Boolean {
    return requestContext.debugMode && UrlConstants.HTTP_METHODS.contains(requestContext.method) && SCHEMES.contains(requestContext.scheme)
  }

  override val requestHandler: RequestHandler<RestClientRequest>
    get() = HttpDebugRequestHandler()
}

/*
 * Converts between request PSI and RestClientRequest objects for the HTTP runner, delegating both
 * directions to HttpRequestPsiConverter. PSI is read inside a read action. When the pointer no
 * longer resolves, conversion fails with HttpRequestValidationException, which
 * RequestExecutionHelper turns into an error result.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.logger
import com.intellij.psi.SmartPsiElementPointer

internal open class HttpRequestConverter : RequestConverter<RestClientRequest>() {
  override val requestType: Class<RestClientRequest>
    get() = RestClientRequest::class.java

  override fun toExternalFormInner(request: RestClientRequest, fileName: String?): String = HttpRequestPsiConverter.toPsiHttpRequest(request, fileName)

  override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): RestClientRequest {
    // PSI may be read only under the read lock, so both dereferencing and conversion sit inside
    // runReadAction.
    val request = runReadAction {
      // An invalidated element makes dereference return null. The read action then yields null
      // rather than throwing.
      val requestPsi = requestPsiPointer.dereference() ?: return@runReadAction null
      HttpRequestPsiConverter.toRestClientRequest(requestPsi, substitutor)
    }

    if (request == null) {
      logger<RequestExecutionSupport<*>>().warn("Unable to dereference PSI pointer, request will be skipped")
      // The null is turned into a validation exception, so callers receive a message instead of a
      // missing request.
      throw HttpRequestValidationException(RestClientBundle.message("rest.client.request.cannot.dereference.psi"))
    }

    return request
  }
}

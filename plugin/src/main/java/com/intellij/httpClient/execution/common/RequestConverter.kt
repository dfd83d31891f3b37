package com.intellij.httpClient.execution.common

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.psi.SmartPsiElementPointer

/**
 * Turns request PSI into the request type of one execution support, and a request of that type back
 * into `.http` text.
 */
abstract class RequestConverter<T : CommonClientRequest> {
  abstract val requestType: Class<T>

  @Throws(HttpRequestValidationException::class)
  abstract fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>, substitutor: HttpRequestVariableSubstitutor): T

  abstract fun toExternalFormInner(request: T, fileName: String?): String

  /** Writes any request as `.http` text, provided it is of this converter's type. */
  fun toExternalForm(request: CommonClientRequest, fileName: String?): String =
    toExternalFormInner(requestType.cast(request), fileName)
}

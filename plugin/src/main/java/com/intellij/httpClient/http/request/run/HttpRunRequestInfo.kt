package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

/**
 * One request chosen to run: where it is in the file, the substitutor of the selected environment,
 * what it asks for (method, URL, scheme), the scripts run before and after it, what its results are
 * handed to, and, for a request that must not run, the message shown instead.
 */
class HttpRunRequestInfo @JvmOverloads constructor(
  val requestPointer: SmartPsiElementPointer<HttpRequest>,
  val variableSubstitutor: HttpRequestVariableSubstitutor,
  val requestMethod: String,
  val requestURL: String?,
  val requestScheme: String?,
  val preRequestHandler: HttpRequestPreRequestHandler? = null,
  val responseHandler: HttpClientResponseHandler? = null,
  val postProcessor: HttpRequestPostProcessor = HttpRequestPostProcessor.EMPTY_PROCESSOR,
  val ignoreMessage: String? = null,
)

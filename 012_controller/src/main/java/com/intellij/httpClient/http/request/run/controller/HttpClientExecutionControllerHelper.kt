package com.intellij.httpClient.http.request.run.controller

import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.substitution.HttpRequestListVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl

private const val SIZE_FOR_REQUEST_INFO = 1024

private const val MAX_INPLACE_SIZE = 1024 * 1024

/**
 * Looks only at the substitutor's own environment, or at a list substitutor's parent when that
 * parent is an HttpRequestVariableSubstitutorImpl. Returns null when the environment is not
 * auth-aware.
 */
fun retrieveAuthIfExists(info: HttpRunRequestInfo): HttpAuthAwareEnvironment? {
  val substitutor = info.variableSubstitutor
  val environment =
    when (substitutor) {
      is HttpRequestVariableSubstitutorImpl -> {
        substitutor.environment
      }
      is HttpRequestListVariableSubstitutor -> {
        (substitutor.parentSubstitutor as? HttpRequestVariableSubstitutorImpl)?.environment
      }
      else -> null
    }
  return environment as? HttpAuthAwareEnvironment
}

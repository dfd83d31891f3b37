/*
 * Exposes parts of the request being run to the pre-request script, each in a raw form without
 * substitution and a substituted form. Body, URL and headers are Lazy, so each is computed at most
 * once, on first access, and then reused. PSI reads go through runReadAction on the
 * SmartPsiElementPointer, and a request whose element is gone gives null or no headers.
 * Environment and session lookups work only when the substitutor is an
 * HttpRequestVariableSubstitutorImpl; otherwise the environment is empty and session lookups
 * return null.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.getFullUrl
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPsiElementPointer
import kotlin.jvm.internal.Ref

/**
 * Provides various elements of request being executed.
 **/
class HttpClientRequestElementsProvider(
  private val request: SmartPsiElementPointer<HttpRequest>,
  private val substitutor: HttpRequestVariableSubstitutor
) {
  private val environment = (substitutor as? HttpRequestVariableSubstitutorImpl)?.environment ?: HttpRequestEnvironment.empty()
  private val sessionVariables = (substitutor as? HttpRequestVariableSubstitutorImpl)?.sessionVariablesProvider

  fun getEnvironmentVariable(name: String): String? = runReadAction {
    environment.getVariableValue(name)
  }

  fun getSessionVariable(name: String): String? = sessionVariables?.apply(name)?.toString()

  val rawBody: Lazy<String?> = lazy { calculateBody(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }
  val substitutedBody: Lazy<String?> = lazy { calculateBody(substitutor) }

  /**
   * buildBody reports the body through RequestBuilderCapture into the ref. The result is whatever
   * was stored there, or null if nothing was captured or the element is gone.
   */
  private fun calculateBody(substitutor: HttpRequestVariableSubstitutor): String? = runReadAction {
    val providedRawTextValue = Ref.ObjectRef<String?>()
    request.element?.let { HttpRequestPsiConverter.buildBody(it, substitutor, RequestBuilderCapture(providedRawTextValue)) }
    providedRawTextValue.element
  }

  val rawUrl: Lazy<String?> = lazy { calculateUrl(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }
  val substitutedUrl: Lazy<String?> = lazy { calculateUrl(substitutor) }

  /**
   * getFullUrl may itself give null, and that null passes through as the result.
   */
  private fun calculateUrl(substitutor: HttpRequestVariableSubstitutor): String? = runReadAction {
    request.element?.let { it.getFullUrl(substitutor)?.toUrlString() }
  }

  val headers: Lazy<Headers> = lazy { Headers() }

  inner class Headers : Iterable<Headers.Header> {
    private val headers: List<Header>

    /**
     * Header fields are listed once, inside a read action. Each value is read from its field
     * later, only when a Header's lazy value is first asked for.
     */
    init {
      val headers = mutableListOf<Header>()

      runReadAction { request.element?.headerFieldList?.forEach { field -> headers.add(Header(field.name) { field.getValue(it) }) } }

      this.headers = headers
    }

    override fun iterator(): Iterator<Header> = headers.iterator()

    /**
     * Matches names case-insensitively and returns the first hit, so with duplicate headers the
     * later ones are not reachable here. For example, content-type finds Content-Type. A null name
     * gives null.
     */
    fun getHeader(name: String?): Header? = name?.let {
      headers.firstOrNull { it.name?.lowercase() == name.lowercase() }
    }

    /**
     * substitutedValue uses the provider's substitutor, the same one used by the substituted body
     * and URL.
     */
    inner class Header(val name: String?, valueProvider: (substitutor: HttpRequestVariableSubstitutor) -> String) {

      val rawValue = lazy { valueProvider(HttpRequestVariableSubstitutor.withoutAnySubstitution()) }
      val substitutedValue = lazy { valueProvider(substitutor) }
    }
  }
}

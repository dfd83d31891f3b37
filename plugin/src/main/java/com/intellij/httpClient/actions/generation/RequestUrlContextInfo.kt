/*
 * Builds and validates the scheme and authority lists offered when a request is generated. The
 * public create checks schemes against HTTP_SCHEMES, then, like createNonHttp, goes through a
 * private create that keeps only the authorities UrlChecker accepts. The result is Error when
 * every given entry of one list is rejected, PartialSuccess when only some are, and Success
 * otherwise. The private subclass that is built records whether HTTP rules applied, and notEmpty
 * uses it to choose the defaults for empty lists.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.microservices.RequestContextData
import com.intellij.microservices.url.UrlConstants.HTTP_SCHEMES
import com.intellij.openapi.project.Project

/**
 * Describes what available schemes and authorities to use when generating a request.
 */
sealed class RequestUrlContextInfo(val schemes: List<String>, val authorities: List<String>, val requestContextData: RequestContextData = RequestContextData.EmptyRequestContext) {
  val authoritiesWithScheme get() = schemes.asSequence()
    .flatMap { scheme -> authorities.asSequence().map { authority -> if (scheme.isEmpty()) authority else "$scheme://$authority" } }
    .asIterable()

  /**
   * True exactly when authoritiesWithScheme would yield a single entry.
   */
  val onlyOneAuthorityWithScheme get() = schemes.size == 1 && authorities.size == 1

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Comparing runtime classes keeps an HTTP and a non-HTTP instance with equal lists unequal.
    if (javaClass != other?.javaClass) return false

    other as RequestUrlContextInfo

    if (schemes != other.schemes) return false
    if (requestContextData != other.requestContextData) return false
    if (authorities != other.authorities) return false

    return true
  }

  override fun hashCode(): Int {
    var result = schemes.hashCode()
    result = 31 * result + authorities.hashCode()
    result = 31 * result + requestContextData.hashCode()
    return result
  }

  override fun toString(): String {
    return "HttpGenerationContext(schemes=$schemes, authorities=$authorities, requestContextData=$requestContextData)"
  }

  private class HttpRequestUrlContextInfo(schemes: List<String>, authorities: List<String>, requestContextData: RequestContextData = RequestContextData.EmptyRequestContext) :
    RequestUrlContextInfo(schemes, authorities, requestContextData)

  private class NonHttpRequestUrlContextInfo(schemes: List<String>, authorities: List<String>, requestContextData: RequestContextData = RequestContextData.EmptyRequestContext) :
    RequestUrlContextInfo(schemes, authorities, requestContextData)

  companion object {
    private val LOCALHOST = listOf("localhost", "127.0.0.1", "localhost:8080", "127.0.0.1:8080")

    val DEFAULT_CONTEXT: RequestUrlContextInfo = HttpRequestUrlContextInfo(HTTP_SCHEMES, LOCALHOST)

    /**
     * Skips scheme validation, so every given scheme is kept and only authorities can be rejected.
     * The default empty authority is still checked by UrlChecker.
     */
    fun createNonHttp(project: Project,
                      schemes: List<String> = listOf(""),
                      authorities: List<String> = listOf(""),
                      requestContext: RequestContextData = RequestContextData.EmptyRequestContext): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      return create(project, schemes, emptyList(), authorities, requestContext) { s, a, c -> NonHttpRequestUrlContextInfo(s, a, c) }
    }

    fun create(project: Project,
               schemes: List<String>,
               authorities: List<String>,
               requestContext: RequestContextData = RequestContextData.EmptyRequestContext): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      // partition puts matches first, so with the negated test the first list holds schemes
      // outside HTTP_SCHEMES. Example: [http, ws] gives wrong [ws] and valid [http].
      val (wrongSchemes, validSchemes) = schemes.partition { !HTTP_SCHEMES.contains(it) }
      // Only a non-empty list that is wholly rejected fails; an empty list passes through. This
      // error carries the wrong schemes only, since authorities are not checked yet.
      if (schemes.isNotEmpty() && wrongSchemes.size == schemes.size) {
        return PartialResult.Error(HttpRequestUrlContextError(wrongSchemes))
      }
      return create(project, validSchemes, wrongSchemes, authorities, requestContext) { s, a, c -> HttpRequestUrlContextInfo(s, a, c) }
    }

    private fun create(
      project: Project,
      validSchemes: List<String>,
      wrongSchemes: List<String>,
      authorities: List<String>,
      requestContext: RequestContextData = RequestContextData.EmptyRequestContext,
      instantiator: (List<String>, List<String>, RequestContextData) -> RequestUrlContextInfo,
    ): PartialResult<RequestUrlContextInfo, HttpRequestUrlContextError> {
      // Each authority is parsed into a dummy request by UrlChecker, which is marked as needing a
      // read lock.
      val (validAuthorities, wrongAuthorities) = authorities.partition { UrlChecker.isValidRequest(project, authority = it) }
      if (authorities.isNotEmpty() && wrongAuthorities.size == authorities.size) {
        // This error lists only the rejected authorities and drops any wrong schemes found
        // earlier.
        return PartialResult.Error(HttpRequestUrlContextError(wrongAuthorities = wrongAuthorities))
      }
      val result = instantiator(validSchemes, validAuthorities, requestContext)
      // Any rejected scheme or authority downgrades the result to PartialSuccess, which still
      // carries the instance built from what remained.
      return if (wrongSchemes.isEmpty() && wrongAuthorities.isEmpty()) PartialResult.Success(result)
      else PartialResult.PartialSuccess(result, HttpRequestUrlContextError(wrongSchemes, wrongAuthorities))
    }

    @JvmStatic
    fun RequestUrlContextInfo?.notEmpty(): RequestUrlContextInfo {
      // Non-HTTP instances fall back to one empty scheme, HTTP ones to HTTP_SCHEMES; both use the
      // localhost list for authorities.
      return when (this) {
               is HttpRequestUrlContextInfo -> this.ensureNotEmpty(HTTP_SCHEMES, LOCALHOST) { s, a -> HttpRequestUrlContextInfo(s, a) }
               is NonHttpRequestUrlContextInfo -> this.ensureNotEmpty(listOf(""), LOCALHOST) { s, a -> NonHttpRequestUrlContextInfo(s, a) }
               null -> DEFAULT_CONTEXT
             }
    }

    /**
     * Empty lists are filled from the defaults. A rebuilt instance carries no request context.
     */
    private fun RequestUrlContextInfo.ensureNotEmpty(
      defaultSchemes: List<String>,
      defaultAuthorities: List<String>,
      instantiator: (List<String>, List<String>) -> RequestUrlContextInfo,
    ): RequestUrlContextInfo {
      return when {
        // An instance with both lists filled is returned unchanged and keeps its request context.
        this.schemes.isNotEmpty() && this.authorities.isNotEmpty() -> this
        this.schemes.isNotEmpty() -> instantiator(this.schemes, defaultAuthorities)
        this.authorities.isNotEmpty() -> instantiator(defaultSchemes, this.authorities)
        else -> instantiator(defaultSchemes, defaultAuthorities)
      }
    }
  }
}

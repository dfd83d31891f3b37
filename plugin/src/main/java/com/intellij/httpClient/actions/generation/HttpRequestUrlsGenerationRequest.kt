package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpVariableBase
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.PsiTreeUtil

/** A value the user is to fill in a generated request. */
const val HTTP_REQUEST_PLACEHOLDER: String = "{{\$placeholder}}"

/** Why a request could not be generated, as the user is told. */
interface HttpRequestPresentableError {
  val message: String
}

class AggregateHttpRequestPresentableError(val errors: List<HttpRequestPresentableError>) : HttpRequestPresentableError {
  override val message: String get() = errors.joinToString("\n") { it.message }
}

/** The schemes and authorities of a URL that a request cannot be generated with. */
data class HttpRequestUrlContextError(val wrongSchemes: List<String> = emptyList(), val wrongAuthorities: List<String> = emptyList()) :
  HttpRequestPresentableError {
  override val message: String
    get() = listOfNotNull(
      wrongSchemes.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.wrong.schemes", it.joinToString()) },
      wrongAuthorities.takeIf { it.isNotEmpty() }?.let { RestClientBundle.message("http.request.generation.wrong.authorities", it.joinToString()) },
    ).joinToString("\n")
}

private class HttpRequestUrlPathError(path: String) : HttpRequestPresentableError {
  override val message: String = RestClientBundle.message("http.request.generation.wrong.url.path", path)
}

/** Requests to generate: one per method of each of [urls], with the scheme, authority and body that [context] gives. */
data class HttpRequestUrlsGenerationRequest(val urls: List<HttpRequestUrlPathInfo>, val context: RequestUrlContextInfo)

/** The query parameters of a generated URL with the kind of value each takes. */
sealed class HttpRequestUrlQueryParameters {
  abstract val parameters: Map<String, QueryValueType>

  /** Computed when first read, under a read lock. */
  class Raw(computation: () -> Map<String, QueryValueType>) : HttpRequestUrlQueryParameters() {
    override val parameters: Map<String, QueryValueType> by lazy(computation)
  }

  enum class QueryValueType { UNKNOWN, UUID, INTEGER, NUMBER, STRING, BOOLEAN }
}

/** A URL path (with a leading `/`) to generate requests with [methods] for. */
class HttpRequestUrlPathInfo private constructor(
  val urlPath: String,
  val methods: Collection<String>,
  private val queryParameters: HttpRequestUrlQueryParameters?,
) {
  /** The path and the query, whose values are placeholders. */
  val urlPresentation: String
    get() = urlPath + queryParameters?.parameters.orEmpty().keys.joinToString("&") { "$it=$HTTP_REQUEST_PLACEHOLDER" }.let { if (it.isEmpty()) it else "?$it" }

  companion object {
    /** Fails when a request with the path (less its query) does not parse back to it (see [UrlChecker]). */
    fun create(
      project: Project,
      urlPath: String,
      methods: Collection<String>,
      queryParameters: HttpRequestUrlQueryParameters? = null,
    ): PartialResult<HttpRequestUrlPathInfo, HttpRequestPresentableError> {
      val path = "/" + urlPath.removePrefix("/")
      // The path is checked without its query, which the request keeps.
      return if (UrlChecker.isValidRequest(project, url = path.substringBefore('?'))) PartialResult.Success(HttpRequestUrlPathInfo(path, methods, queryParameters))
      else PartialResult.Error(HttpRequestUrlPathError(path))
    }
  }
}

/** The ranges (in the file) of the placeholders of this request. */
fun HttpRequest.placeholderRanges(): Iterable<TextRange> =
  PsiTreeUtil.findChildrenOfType(this, HttpVariableBase::class.java).filter { it.text == HTTP_REQUEST_PLACEHOLDER }.map { it.textRange }.distinct()

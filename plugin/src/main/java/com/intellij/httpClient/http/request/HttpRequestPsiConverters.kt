/*
 * Works out the URL of an HTTP request PSI element by sending it through the shared PSI converter
 * with a small builder. The builder keeps only the URL string and the query pairs, then wraps them
 * in a `HttpRequestUrlAccessor`. The result is dropped when its path is blank.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.util.ThrowableConsumer
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
fun HttpRequest.getFullUrl(substitutor: HttpRequestVariableSubstitutor): HttpRequestUrlAccessor? {
  // The builder overrides only URL, query-parameter and build handling, so the converter's output
  // gives just the URL parts.
  val builder = object : RequestBuilder<HttpRequestUrlAccessor, RequestBuilder.RequestFormBodyPart> {
    // Stays empty if the converter never calls `withUrl`, which leads to the blank-path check
    // below.
    private var url: String = ""
    private val query = mutableListOf<Pair<String, String>>()

    override fun withUrl(url: String) {
      this.url = url
    }

    override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
      // Each key/value pair the converter emits is added in order, and repeated keys are kept as
      // separate entries.
      queryInitializer.consume(RequestBuilder.QueryBuilder { key, value -> query.add(key to value) })
    }

    override fun build(): HttpRequestUrlAccessor = HttpRequestUrlAccessor(url, query)
  }

  val url = HttpRequestPsiConverter.convertFromHttpRequest(this, substitutor, builder)

  // Returns null instead of an accessor whose path is blank.
  return url.takeIf { it.path.isNotBlank() }
}

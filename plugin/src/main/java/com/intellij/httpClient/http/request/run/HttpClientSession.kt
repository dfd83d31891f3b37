package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import org.apache.http.entity.ContentType

/** What a response handler script reads of a response: its body, status, content type and headers. */
class HttpClientSession(
  val content: CommonClientResponseBody,
  val statusCode: Int,
  val contentType: HttpContentType,
  val headers: HttpResponseHeaders,
) {
  class HttpContentType(val mimeType: String?, val charset: String?)

  class HttpResponseHeaders(val headers: List<HttpResponseHeader>)

  class HttpResponseHeader(val name: String, val value: String)

  companion object {
    /** The session of [response]; a response other than an HTTP one has status 0, no headers and no content type. */
    @JvmStatic
    fun of(response: CommonClientResponse): HttpClientSession {
      val httpResponse = response as? RestClientResponseImpl
      val contentType = httpResponse?.getHeader("Content-Type")?.let { runCatching { ContentType.parse(it) }.getOrNull() }
      return HttpClientSession(response.body, httpResponse?.statusCode ?: 0,
                               HttpContentType(contentType?.mimeType, contentType?.charset?.name()),
                               HttpResponseHeaders(httpResponse?.headers.orEmpty().map { HttpResponseHeader(it.first, it.second) }))
    }
  }
}

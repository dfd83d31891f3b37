package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody

/**
 * The response of one HTTP request: status line, headers in the order received, and body. An
 * "empty" response (no answer arrived, e.g. the run failed) has status 0, no headers, an empty body
 * and the error text, if any, as its header line.
 */
class RestClientResponseImpl(
  val statusCode: Int,
  override val presentationHeader: String,
  val headers: List<Pair<String, String>>,
  override val body: CommonClientResponseBody,
) : CommonClientResponse {
  override var executionTime: Long? = null

  /** The status code and reason of the status line (`200 OK`); empty for an empty response, which has no status. */
  override val statusPresentation: String
    get() = if (statusCode == 0) "" else presentationHeader.substringAfter(' ')

  /** Where the body was written by `>> file`, if the request asked for it and writing succeeded. */
  var savedToFile: String? = null

  override val responseFile: String?
    get() = savedToFile

  /** The URLs of a redirected request: the one it was sent to, then each redirect; empty when not redirected. */
  var redirects: List<String> = emptyList()

  @Suppress("UNCHECKED_CAST")
  override fun <T> get(property: HttpClientResponseProperty<T>): T? = when (property) {
    HttpClientResponseProperty.RedirectionPath -> redirects as T
  }

  /** First value of the header with this name, compared case-insensitively. */
  fun getHeader(name: String): String? = headers.firstOrNull { it.first.equals(name, ignoreCase = true) }?.second

  companion object {
    @JvmStatic
    fun createEmptyResponse(message: String?): RestClientResponseImpl =
      RestClientResponseImpl(0, message ?: "", emptyList(), CommonClientResponseBody.Empty())
  }
}

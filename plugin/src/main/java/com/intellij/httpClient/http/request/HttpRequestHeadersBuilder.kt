package com.intellij.httpClient.http.request

/** The headers of a request in the order written, as name-value pairs. */
class HttpRequestHeadersBuilder {
  private val headers = mutableListOf<Pair<String, String>>()

  fun add(header: Pair<String, String>) {
    headers += header
  }

  fun build(): List<Pair<String, String>> = headers.toList()
}

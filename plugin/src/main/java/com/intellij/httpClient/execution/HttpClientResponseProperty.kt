package com.intellij.httpClient.execution

/** A property a response may have, read with `response.get(property)`. */
sealed class HttpClientResponseProperty<T> {
  /** The URLs the request went through when it was redirected: the one it was sent to, then each redirect. */
  object RedirectionPath : HttpClientResponseProperty<List<String>>()
}

package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.HttpClientResponseProperty

/**
 * The answer to one executed request, whatever the protocol: its body, the header line the console
 * shows and how long the run took.
 */
interface CommonClientResponse {
  val body: CommonClientResponseBody

  /** Set once the run has ended; null while it is still running or when not measured. */
  var executionTime: Long?

  /** The first line the console prints for the response, e.g. "HTTP/1.1 200 OK". */
  val presentationHeader: String

  /** Short status for the run dashboard; the presentation header unless a response says otherwise. */
  val statusPresentation: String?
    get() = presentationHeader

  /** Where the body was saved (`>> file`); null when it was not. */
  val responseFile: String?
    get() = null

  /** The value of [property] for this response; null when it has none. */
  operator fun <T> get(property: HttpClientResponseProperty<T>): T? = null
}

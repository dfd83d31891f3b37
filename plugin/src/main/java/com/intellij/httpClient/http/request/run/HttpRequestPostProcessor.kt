package com.intellij.httpClient.http.request.run

/**
 * Takes the results of a finished request (into the history, a scratch file, the console).
 */
interface HttpRequestPostProcessor {
  /** Told once the run is in the history, with the file its response body was saved to (null when nothing was saved). */
  fun process(responseFile: java.nio.file.Path?) {}

  companion object {
    /** Takes nothing. */
    @JvmField
    val EMPTY_PROCESSOR: HttpRequestPostProcessor = object : HttpRequestPostProcessor {}
  }
}

/*
 * Folds partial results into one result with a merged error, and renders a single generation
 * request's URLs as text.
 */
@file:JvmName("HttpRequestGenerationUtil")

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.partitionBySuccessAndErrors
import com.intellij.openapi.diagnostic.Logger

fun <R : Any, E : HttpRequestPresentableError> Iterable<PartialResult<R, E>>.aggregateErrors(): PartialResult<List<R>, AggregateHttpRequestPresentableError> {
  val (results, errors) = partitionBySuccessAndErrors()
  if (errors.isEmpty()) {
    return PartialResult.Success(results)
  }
  // Errors exist here: no results gives Error, otherwise PartialSuccess; e.g. two successes and
  // one error give PartialSuccess of two.
  val error = AggregateHttpRequestPresentableError(errors)
  return if (results.isEmpty()) {
    PartialResult.Error(error)
  }
  else {
    PartialResult.PartialSuccess(results, error)
  }
}

fun getRequestsPresentation(requests: List<HttpRequestUrlsGenerationRequest>): String {
  Logger.getInstance(HttpRequestUrlsGenerationRequest::class.java).assertTrue(requests.size == 1)
  // Any count but one is logged by the assertion and yields an empty string.
  if (requests.size != 1) {
    return ""
  }
  val request = requests[0]
  return buildString {
    // Two URLs A and B render as "\nA\nB"; one URL has no newline.
    if (request.urls.size > 1) {
      append("\n")
    }
    request.urls.joinTo(this, separator = "\n") { url ->
      url.urlPresentation
    }
  }
}

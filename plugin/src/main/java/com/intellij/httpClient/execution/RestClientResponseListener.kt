package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientResponse

/**
 * Hears how one run goes: started (the request was assembled and is being sent), answered, or
 * failed with the exception that stopped it.
 */
interface RestClientResponseListener {
  fun onStart() {}

  fun onResponse(response: CommonClientResponse)

  fun onErrorResponse(exception: Exception)
}

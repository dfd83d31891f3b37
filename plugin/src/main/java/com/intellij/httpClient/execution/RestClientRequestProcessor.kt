package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest

/**
 * Sees (and may amend) an assembled request right before it is sent.
 */
fun interface RestClientRequestProcessor {
  fun preProcessRequest(request: CommonClientRequest)
}

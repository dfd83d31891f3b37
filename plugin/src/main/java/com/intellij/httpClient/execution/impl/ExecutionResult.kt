/*
 * Pairs an executed request with its response and the time at which the request was started.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse

data class ExecutionResult<RequestType: CommonClientRequest>(
  val request: RequestType,
  val response: CommonClientResponse,
  val requestStartTime: Long
) {

}

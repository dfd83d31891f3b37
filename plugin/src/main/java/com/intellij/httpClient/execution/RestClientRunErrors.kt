package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.RunContext

/**
 * Reports a run that ended without a response (the request was invalid, no executor took it, or sending failed) to the run's listener.
 */
internal fun showError(runContext: RunContext, exception: Exception) {
  runContext.listener.onErrorResponse(exception)
}

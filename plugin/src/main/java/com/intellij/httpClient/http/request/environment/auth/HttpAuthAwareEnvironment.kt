package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry

/**
 * An environment that declares authentication (a `Security.Auth` section), prepared before each request runs in it.
 */
interface HttpAuthAwareEnvironment {
  /**
   * Gets a token for each of [authIds], the auth configurations the request of [runContext] uses; returns the errors
   * (empty when it succeeded) and the log of the steps taken, or null when there is nothing to prepare.
   */
  suspend fun prepareAuthentication(runContext: RunContext, authIds: Set<String>): Pair<List<String>, List<AuthFlowLogEntry>>?
}

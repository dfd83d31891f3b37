package com.intellij.httpClient.http.request.environment.auth

import com.intellij.openapi.project.Project

/**
 * An environment that declares authentication (an `Auth` section), prepared before each request runs in it.
 */
interface HttpAuthAwareEnvironment {
  /**
   * Prepares the environment's authentication; returns the errors (empty when it succeeded) and the log of the steps
   * taken, or null when there is nothing to prepare.
   */
  suspend fun prepareAuthentication(project: Project): Pair<List<String>, String>?
}

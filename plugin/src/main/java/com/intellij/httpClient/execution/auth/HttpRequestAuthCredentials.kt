package com.intellij.httpClient.execution.auth

/**
 * The credentials a request is sent with.
 */
sealed class HttpRequestAuthCredentials {
  class UsernamePassword(val userName: String, val password: String) : HttpRequestAuthCredentials()
}

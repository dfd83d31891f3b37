package com.intellij.httpClient.http.request.authentication

import com.intellij.httpClient.execution.RestClientRequest

/**
 * One step of getting a token, as the auth log shows it; [secrets] are the (title, value) pairs whose values are shown
 * as `**title**`.
 */
sealed class AuthFlowLogEntry(val secrets: List<Pair<String, String>>) {
  /** Steps of the browser the person authorizes in. */
  sealed class Browser(secrets: List<Pair<String, String>>) : AuthFlowLogEntry(secrets) {
    class BrowserDeclined(val considerError: Boolean) : Browser(emptyList())

    class PageLoaded(val code: Int, val url: String, secrets: List<Pair<String, String>>) : Browser(secrets)

    class PageLoading(val url: String, val redirect: Boolean, secrets: List<Pair<String, String>>) : Browser(secrets)

    class PageLoadingFailed(val url: String, val cause: String?, secrets: List<Pair<String, String>>) : Browser(secrets)

    class RedirectHandled(val redirectUrl: String, secrets: List<Pair<String, String>>) : Browser(secrets)
  }

  sealed class Log : AuthFlowLogEntry(emptyList()) {
    class Error(val text: String) : Log()

    class Stage(val title: String) : Log()
  }

  /** A request of the flow and its response. */
  sealed class Request(secrets: List<Pair<String, String>>) : AuthFlowLogEntry(secrets) {
    class RequestSent(val request: RestClientRequest, secrets: List<Pair<String, String>>) : Request(secrets)

    class ResponseReceived(val status: Int, val mimeType: String?, val response: String, secrets: List<Pair<String, String>>) : Request(secrets)
  }
}

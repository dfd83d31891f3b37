package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer
import org.apache.http.cookie.Cookie

/**
 * A run listener that shows every failure as text: the message of the exception that stopped the run
 * (for example the converter's "URL is empty" or the sender's "Connection refused"), else its class name.
 */
abstract class RestClientResponseErrorHandlerListener : RestClientResponseListener {
  abstract fun onErrorResponse(response: String?)

  override fun onErrorResponse(exception: Exception) {
    onErrorResponse(exception as Throwable)
  }

  fun onErrorResponse(error: Throwable) {
    onErrorResponse(error.localizedMessage ?: error.javaClass.name)
  }

  /** Cookies the server set, to be kept in the project's cookie jar. */
  abstract fun onSetCookies(cookies: Collection<Cookie>)

  protected abstract fun getRequestPointer(): SmartPsiElementPointer<HttpRequest>
}

/*
 * Puts an inline button at the cookie position of a printed response, which hands the request
 * pointer, the "@no-cookie-jar" tag and a localized hint to addTagInlayButton.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.psi.SmartPsiElementPointer

class HttpResponseDisableCookiePresentation : HttpResponseCustomPresentation {
  override val order: HttpResponseCustomPresentation.Order = HttpResponseCustomPresentation.Order.IN_COOKIE

  /**
   * The response itself is never read, so every call adds the button, whatever the response holds.
   */
  override fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter) {
    // Offset 0 anchors the button exactly where the printer currently is.
    printer.addInlineElementOnCurrentPosition(0) {
      addTagInlayButton(it, requestPointer, "@no-cookie-jar", RestClientBundle.message("http.request.disable.cookie.action.error.hint"))
    }
  }

}

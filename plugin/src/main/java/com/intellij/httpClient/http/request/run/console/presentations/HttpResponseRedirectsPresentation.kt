/*
 * Prints the redirect chain before the headers, and only when the response records a non-empty
 * redirection path. It first prints a title line with an inlay button that adds the @no-redirect
 * tag to the request. Then it prints one "-> " line for each redirect, in list order, followed by
 * a blank line.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.execution.ui.ConsoleViewContentType.SYSTEM_OUTPUT
import com.intellij.httpClient.execution.HttpClientResponseProperty
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.psi.SmartPsiElementPointer

class HttpResponseRedirectsPresentation : HttpResponseCustomPresentation {
  override val order: HttpResponseCustomPresentation.Order = HttpResponseCustomPresentation.Order.BEFORE_HEADER

  override fun print(response: CommonClientResponse, requestPointer: SmartPsiElementPointer<HttpRequest>, printer: HttpClientMessagePrinter) {
    // A missing or empty redirect list prints nothing at all.
    val redirects = response.get(HttpClientResponseProperty.RedirectionPath)?.takeIf { it.isNotEmpty() } ?: return
    printer.print(RestClientBundle.message("http.request.redirections.header") + ":", SYSTEM_OUTPUT)
    // The button sits right after the colon, on the title line, because the newline is printed
    // after it.
    printer.addInlineElementOnCurrentPosition(0) {
      addTagInlayButton(it, requestPointer, "@no-redirect", RestClientBundle.message("http.request.redirections.disable.button.error.hint"))
    }
    printer.print("\n", SYSTEM_OUTPUT)
    for (redirect in redirects) {
      printer.print("-> $redirect", SYSTEM_OUTPUT)
      printer.print("\n", SYSTEM_OUTPUT)
    }
    // The blank line separates the redirect list from the headers that follow.
    printer.print("\n", SYSTEM_OUTPUT)
  }

}

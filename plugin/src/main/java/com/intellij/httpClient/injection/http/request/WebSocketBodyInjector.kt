/*
 * Injects a language chosen from the enclosing request's MIME type into every message body of a
 * WEBSOCKET request, using the project default substitutor.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.util.PsiTreeUtil

internal class WebSocketBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "WEBSOCKET"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    // With strict set, the message itself is not matched, and a message outside any request gets
    // nothing.
    val request = PsiTreeUtil.getParentOfType(message, HttpRequest::class.java, true) ?: return
    // An unmapped MIME type means no body is injected.
    val language = HttpRequestBodyInjector.getLanguageByMimeType(request.mimeType) ?: return
    val substitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)

    for (messageBody in message.requestMessageList.filterIsInstance<HttpMessageBody>()) {
      registrar.inject(language) {
        // Each body gets its own injection of just its contentRange text, placed at that range's
        // start offset so positions line up with the host.
        HttpRequestBodyInjector.injectBody(it, substitutor, messageBody, messageBody.contentRange.substring(messageBody.text), null, messageBody.contentRange.startOffset)
      }
    }
  }
}

/*
 * Injects a language into WebSocket message bodies, and claims only requests whose method is
 * exactly WEBSOCKET. The language comes from the enclosing request's MIME type, and each body in
 * the group gets its own injection with variable substitution.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.util.parentOfType

class WebSocketBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "WEBSOCKET"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    val request = message.parentOfType<HttpRequest>() ?: return
    val mimeType = request.mimeType
    // Without an enclosing request or a language mapped to its MIME type, nothing is injected.
    val language = HttpRequestBodyInjector.getLanguageByMimeType(mimeType) ?: return

    val substitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    for (messageBody in message.requestMessageList.filterIsInstance<HttpMessageBody>()) {
      // Each body opens its own session, which must be closed by doneInjecting before the next one
      // starts.
      registrar.startInjecting(language)

      val text = messageBody.contentRange.substring(messageBody.text)
      // Only the content range is injected, and its start offset ties the injected text to host
      // positions.
      HttpRequestBodyInjector.injectBody(registrar, substitutor, messageBody, text, null, messageBody.contentRange.startOffset)

      registrar.doneInjecting()
    }
  }
}

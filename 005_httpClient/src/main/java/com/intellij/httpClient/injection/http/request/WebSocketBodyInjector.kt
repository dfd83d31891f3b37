/*
 * Injects a language into every body of a WEBSOCKET request message group. The language comes from
 * the enclosing request's mime type, so all bodies in one group get the same language. Each body
 * gets its own start and done pair on the registrar.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.psi.util.PsiTreeUtil

/**
 * <pre>
 * WEBSOCKET ws://127.0.0.1:8080/ws/events
 * Content-Type: application/json
 *
 * { "event": "ping-test-2", "user": "test-user" }
 *
 * --@binding-values
 * Content-Type: application/json
 *
 * {
 * 	"count": 3
 * }
 * --@sleep-for 100
 *
 * --@binding-values-for 1
 * Content-Type: application/json
 *
 * { "id": 1, "name": "aaa", "email": "aaa@example.com", "password": "1234567890" }
 * </pre>
 */
class WebSocketBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest) = request.httpMethod == "WEBSOCKET"

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    val request = PsiTreeUtil.getParentOfType(message, HttpRequest::class.java, true) ?: return
    // An unknown mime type yields no language, and then none of the bodies is injected.
    val language = HttpRequestBodyInjector.getLanguageByMimeType(request.mimeType) ?: return
    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    message.requestMessageList.filterIsInstance<HttpMessageBody>().forEach { body ->
      registrar.startInjecting(language)
      // Only the body's content range is injected, and its start offset is passed so the injected
      // text lines up with its position inside the body element.
      HttpRequestBodyInjector.injectBody(registrar, variableSubstitutor, body, body.contentRange.substring(body.text), null, body.contentRange.startOffset)
      registrar.doneInjecting()
    }
  }
}

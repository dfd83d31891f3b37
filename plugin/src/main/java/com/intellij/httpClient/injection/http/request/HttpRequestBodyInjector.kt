package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Injects languages into the message bodies of a request. The first [HttpClientCustomBodyInjector] applicable to the
 * request injects them; without one, each body gets the language of the request's Content-Type.
 */
class HttpRequestBodyInjector : MultiHostInjector {
  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    val message = context as? HttpRequestMessagesGroup ?: return
    val request = PsiTreeUtil.getParentOfType(message, HttpRequest::class.java, true) ?: return
    val customInjector = HttpClientCustomBodyInjector.findApplicable(request)
    if (customInjector != null) {
      customInjector.provideInjection(registrar, message)
      return
    }
    val language = getLanguageByMimeType(request.mimeType) ?: return
    val substitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    for (messageBody in message.requestMessageList.filterIsInstance<HttpMessageBody>()) {
      registrar.inject(language) {
        injectBody(it, substitutor, messageBody, messageBody.contentRange.substring(messageBody.text), null, messageBody.contentRange.startOffset)
      }
    }
  }

  override fun elementsToInjectIn(): List<Class<HttpRequestMessagesGroup>> = listOf(HttpRequestMessagesGroup::class.java)

  companion object {
    private val VARIABLE = Regex("""\{\{\s*(.*?)\s*}}""")

    /** The language registered for [mimeType] (e.g. JSON for `application/json`), or null. */
    fun getLanguageByMimeType(mimeType: String?): Language? = Language.findInstancesByMimeType(mimeType).firstOrNull()

    /**
     * Adds the places of [text], which starts at [offset] in [host], to the injection [registrar] has started.
     * Each `{{variable}}` is left out of the places and its value (as written when it has none) is put into the
     * injected text in its stead; [suffix] ends the injected text.
     */
    fun injectBody(registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor, host: HttpMessageBody,
                   text: String, suffix: String?, offset: Int) {
      var start = 0
      var prefix: String? = null
      for (variable in VARIABLE.findAll(text)) {
        registrar.addPlace(prefix, null, host, TextRange(offset + start, offset + variable.range.first))
        prefix = substitutor.getVariableValue(variable.groupValues[1], variable.value, host.project, null)
        start = variable.range.last + 1
      }
      registrar.addPlace(prefix, suffix, host, TextRange(offset + start, offset + text.length))
    }
  }
}

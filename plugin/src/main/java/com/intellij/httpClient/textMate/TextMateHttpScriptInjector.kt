/*
 * Injects TextMate highlighting under the "js" extension into HTTP script bodies, covering each
 * body's whole text as one injected range. The platform asks elementsToInjectIn which classes to
 * visit, then calls getLanguagesToInject for matching elements.
 */
package com.intellij.httpClient.textMate

import com.intellij.httpClient.http.request.psi.HttpRequestPsiDistributionDetailsService
import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.lang.injection.MultiHostInjector
import com.intellij.lang.injection.MultiHostRegistrar
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.textmate.TextMateLanguage

internal class TextMateHttpScriptInjector : MultiHostInjector {
  override fun getLanguagesToInject(registrar: MultiHostRegistrar, context: PsiElement) {
    if (context !is HttpScriptBody) return
    // The range starts at 0 and spans textLength, so a 30-character body is injected as range 0 to
    // 30 of itself.
    registrar.startInjecting(TextMateLanguage.LANGUAGE, "js")
      .addPlace(null, null, context, TextRange.from(0, context.textLength))
      .doneInjecting()
  }

  // Only used when the distribution has no embedded content type support of its own
  override fun elementsToInjectIn(): List<Class<HttpScriptBody>> {
    val psiDistributionDetailsService = HttpRequestPsiDistributionDetailsService.getInstance()
    // A missing service also yields an empty list, so nothing is injected.
    return if (psiDistributionDetailsService != null && !psiDistributionDetailsService.isEmbeddedContentTypeExist) listOf(HttpScriptBody::class.java)
    else emptyList()
  }
}

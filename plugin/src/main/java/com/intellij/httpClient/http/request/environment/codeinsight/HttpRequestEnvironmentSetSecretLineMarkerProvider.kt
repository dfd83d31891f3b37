/*
 * Puts an edit gutter icon on a hasCertificatePassphrase property set to true inside an
 * SSLConfiguration object of a private environment file. Clicking the icon runs the same companion
 * action as the secured-value intention, which stores the SSL certificate passphrase as a secret
 * for the enclosing environment.
 */
package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProvider
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.reference.psiPattern
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement

/**
 * See also [HttpRequestEnvironmentSetSecuredValueIntention].
 *
 * For now - good only for SSL certificate passphrase
 * */
class HttpRequestEnvironmentSetSecretLineMarkerProvider : LineMarkerProvider {

  /**
   * Rebuilt on each access; it accepts only a string literal whose direct parent is the matching
   * property, which in practice is the property's name, since the value must be the boolean true.
   */
  private val elementPattern get() =
    psiPattern(JsonStringLiteral::class).withParent(HttpRequestEnvironmentSetSecuredValueIntention.hasCertificatePattern)

  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (!elementPattern.accepts(element)) return null
    if (!HttpRequestEnvironmentSetSecuredValueIntention.isAvailable(element)) return null

    // Anchors on the first child token when there is one, falling back to the element itself.
    val anchor = element.firstChild ?: element

    // The tooltip and accessible name use the same message, and the click handler ignores its
    // arguments and acts on the original element rather than the anchor.
    return LineMarkerInfo(anchor,
                          anchor.textRange,
                          AllIcons.Actions.Edit,
                          { _ -> RestClientBundle.message("http.request.secrets.intention.text",
                                                          RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name")) },
                          { _, _ -> HttpRequestEnvironmentSetSecuredValueIntention.invoke(element) },
                          GutterIconRenderer.Alignment.CENTER,
                          {
                            RestClientBundle.message("http.request.secrets.intention.text",
                                                     RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"))
                          }
    )
  }
}

/*
 * Marks HTTP request script bodies as language injection hosts that always accept injection, send
 * edits of injected text back through the element manipulator, and copy host text into the
 * injected language without unescaping.
 */
package com.intellij.httpClient.http.request.psi.impl

import com.intellij.httpClient.http.request.psi.HttpScriptBody
import com.intellij.lang.ASTNode
import com.intellij.psi.ElementManipulators
import com.intellij.psi.LiteralTextEscaper
import com.intellij.psi.PsiLanguageInjectionHost

internal abstract class HttpScriptBodyBaseImpl(node: ASTNode) : HttpRequestCompositeElementImpl(node),
  HttpScriptBody {
  override fun isValidHost() = true

  /**
   * Injected edits go through the registered element manipulator.
   */
  override fun updateText(text: String): PsiLanguageInjectionHost? =
    ElementManipulators.handleContentChange(this, text)

  /**
   * The simple escaper copies host text as is, so offsets in injected text match host offsets one
   * to one.
   */
  override fun createLiteralTextEscaper(): LiteralTextEscaper<HttpScriptBodyBaseImpl> =
    LiteralTextEscaper.createSimple(this)
}

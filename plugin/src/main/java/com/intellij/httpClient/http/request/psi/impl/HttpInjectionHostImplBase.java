/*
 * Base class for elements that host injected languages. Each subclass becomes a
 * PsiLanguageInjectionHost, its text edits are routed to the registered element manipulator, and
 * its offsets map directly onto the injected text.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.LiteralTextEscaper;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

/**
 * A message body hosts injected code (JSON, GraphQL, …) whatever its text; edits go through
 * HttpRequestInjectionHostManipulator.
 */
public abstract class HttpInjectionHostImplBase extends HttpRequestCompositeElementImpl implements PsiLanguageInjectionHost {
  public HttpInjectionHostImplBase(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean isValidHost() {
    // There is no check of content or structure, so injection is offered even for incomplete or
    // malformed text.
    return true;
  }

  @Override
  public PsiLanguageInjectionHost updateText(@NotNull String text) {
    return ElementManipulators.handleContentChange(this, text);
  }

  @Override
  public @NotNull LiteralTextEscaper<? extends PsiLanguageInjectionHost> createLiteralTextEscaper() {
    // The simple escaper maps host offsets to injected offsets one to one, so the injected text is
    // the host text without any unescaping.
    return LiteralTextEscaper.createSimple(this);
  }
}

/*
 * Represents a request or response message body. It inherits injection-host behaviour so that
 * embedded languages can live inside it, takes variable references from
 * HttpVariableInMessageBodyReferenceProvider, and can locate a message separator written just
 * before it.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.references.HttpVariableInMessageBodyReferenceProvider;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiReference;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.psi.util.PsiTreeUtil;

public class HttpMessageBodyImpl extends HttpInjectionHostImplBase implements HttpMessageBody {
  public HttpMessageBodyImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitMessageBody(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // The references come from a provider that scans the body text for variables, which keeps the
    // lookup logic out of the PSI class.
    return HttpVariableInMessageBodyReferenceProvider.getReferences(this);
  }

  @Override
  public @NotNull TextRange getContentRange() {
    // The whole element counts as content. A 12-character body yields TextRange(0, 12) in
    // element-relative offsets, and no delimiter is stripped.
    return new TextRange(0, getTextLength());
  }

  @Override
  public @Nullable HttpRequestMessageSeparator getRequestMessageSeparator() {
    // Whitespace and comments between the separator and the body are skipped. Any other preceding
    // sibling, or none at all, makes the result null.
    PsiElement previous = PsiTreeUtil.skipWhitespacesAndCommentsBackward(this);
    return previous instanceof HttpRequestMessageSeparator separator ? separator : null;
  }
}

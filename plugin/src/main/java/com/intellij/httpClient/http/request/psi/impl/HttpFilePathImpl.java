/*
 * File path element whose references and display path are computed by the static helpers in
 * HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public class HttpFilePathImpl extends HttpRequestCompositeElementImpl implements HttpFilePath {
  public HttpFilePathImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFilePath(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Request-language visitors get visitFilePath; other visitors use the superclass accept.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Nothing is cached here, so the helper runs again on every call.
    return HttpRequestPsiImplUtil.getReferences(this);
  }

  @Override
  public @NotNull String getPresentablePath() {
    // The display string also comes from the helper on each call.
    return HttpRequestPsiImplUtil.getPresentablePath(this);
  }
}

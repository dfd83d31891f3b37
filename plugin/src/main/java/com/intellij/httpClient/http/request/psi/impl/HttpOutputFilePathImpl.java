/*
 * Represents the target path of an output redirection. It builds a presentable path through a
 * caller-supplied substitutor and takes its file references from HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public class HttpOutputFilePathImpl extends HttpRequestCompositeElementImpl implements HttpOutputFilePath {
  public HttpOutputFilePathImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitOutputFilePath(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull String getPresentablePath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The substitutor is passed through, so the shown path depends on the caller's variable
    // context rather than on the raw text alone.
    return HttpRequestPsiImplUtil.getPresentablePath(this, substitutor);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // The reference list is produced outside this element, which keeps the element free of
    // path-resolution logic.
    return HttpRequestPsiImplUtil.getReferences(this);
  }
}

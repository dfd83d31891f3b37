/*
 * Represents the absolute path part of a request target. It hands resolution of the path text,
 * with the caller's substitutor, to HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;

public class HttpPathAbsoluteImpl extends HttpRequestCompositeElementImpl implements HttpPathAbsolute {
  public HttpPathAbsoluteImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitPathAbsolute(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The result depends on the substitutor passed in, so two calls with different substitutors
    // can return different paths for the same element.
    return HttpRequestPsiImplUtil.getHttpPath(this, substitutor);
  }
}

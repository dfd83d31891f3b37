/*
 * Represents one query parameter. It holds a required key child and an optional value child.
 * Turning them into strings is delegated to HttpRequestPsiImplUtil with the caller's substitutor,
 * so the results depend on the caller's context.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpQueryParameterImpl extends HttpRequestCompositeElementImpl implements HttpQueryParameter {
  public HttpQueryParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitQueryParameter(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull HttpQueryParameterKey getQueryParameterKey() {
    // Every parameter is expected to have a key child; findNotNullChildByClass treats its absence
    // as an error.
    return findNotNullChildByClass(HttpQueryParameterKey.class);
  }

  @Override
  public @Nullable HttpQueryParameterValue getQueryParameterValue() {
    // This is null when the parameter has no value child.
    return findChildByClass(HttpQueryParameterValue.class);
  }

  @Override
  public @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getKey(this, substitutor);
  }

  @Override
  public @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // Unlike getKey, this may return null, which matches the optional value child.
    return HttpRequestPsiImplUtil.getValue(this, substitutor);
  }

  @Override
  public @NotNull PsiElement getKeyElement() {
    // The key child itself serves as the key element, so callers get the PSI node rather than a
    // string.
    return getQueryParameterKey();
  }
}

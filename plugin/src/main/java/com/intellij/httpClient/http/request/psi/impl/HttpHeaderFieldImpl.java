/*
 * Represents one header line. It exposes a required name child and an optional value child, and it
 * hands name and value extraction to HttpRequestPsiImplUtil. The caller's substitutor is passed
 * through unchanged, so this class holds no state of its own.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpHeaderFieldImpl extends HttpRequestCompositeElementImpl implements HttpHeaderField {
  public HttpHeaderFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitHeaderField(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull HttpHeaderFieldName getHeaderFieldName() {
    // Every header is expected to have a name child; findNotNullChildByClass treats its absence as
    // an error instead of returning null.
    return findNotNullChildByClass(HttpHeaderFieldName.class);
  }

  @Override
  public @Nullable HttpHeaderFieldValue getHeaderFieldValue() {
    // This is null when the header line has no value child, so callers must check before reading
    // it.
    return findChildByClass(HttpHeaderFieldValue.class);
  }

  @Override
  public @NotNull String getName() {
    return HttpRequestPsiImplUtil.getName(this);
  }

  @Override
  public @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getValue(this, substitutor);
  }
}

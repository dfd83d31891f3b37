/*
 * PSI implementation of one form-urlencoded parameter. Both getKey and getKeyElement read the
 * required key child. getValue reads the optional value child. Both strings come from handing the
 * child element to the substitutor.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpFormUrlencodedParameterImpl extends HttpRequestCompositeElementImpl implements HttpFormUrlencodedParameter {
  public HttpFormUrlencodedParameterImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFormUrlencodedParameter(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Request-language visitors get visitFormUrlencodedParameter; other visitors use the
    // superclass accept.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull HttpFormUrlencodedParameterKey getFormUrlencodedParameterKey() {
    // findNotNullChildByClass treats a missing key child as an error instead of returning null. So
    // this element assumes that every parameter node has a key.
    return findNotNullChildByClass(HttpFormUrlencodedParameterKey.class);
  }

  @Override
  public @Nullable HttpFormUrlencodedParameterValue getFormUrlencodedParameterValue() {
    // Null for a parameter written without a value part.
    return findChildByClass(HttpFormUrlencodedParameterValue.class);
  }

  @Override
  public @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor) {
    // The key child element is handed to the substitutor, which produces the string returned here.
    return substitutor.getValue(getFormUrlencodedParameterKey());
  }

  @Override
  public @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor) {
    HttpFormUrlencodedParameterValue value = getFormUrlencodedParameterValue();
    // A parameter with no value child yields null rather than calling the substitutor. Callers can
    // therefore tell a missing value apart from the substitutor's result.
    return value != null ? substitutor.getValue(value) : null;
  }

  @Override
  public @NotNull PsiElement getKeyElement() {
    // This is the same key child that getKey passes to the substitutor.
    return getFormUrlencodedParameterKey();
  }
}

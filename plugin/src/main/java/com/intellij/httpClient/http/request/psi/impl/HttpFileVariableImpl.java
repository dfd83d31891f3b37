/*
 * PSI implementation of a file variable declaration, made of an optional name child and an
 * optional value child. Both getName and getNameIdentifier read the same name child.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpFileVariableImpl extends HttpRequestCompositeElementImpl implements HttpFileVariable {
  public HttpFileVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFileVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Request-language visitors get visitFileVariable; other visitors use the superclass accept.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpFileVariableName getFileVariableName() {
    // Null while the declaration has no name child.
    return findChildByClass(HttpFileVariableName.class);
  }

  @Override
  public @Nullable HttpFileVariableValue getFileVariableValue() {
    // Null when the declaration has no value child.
    return findChildByClass(HttpFileVariableValue.class);
  }

  @Override
  public @Nullable String getName() {
    // This takes the whole text of the name child. By contrast,
    // HttpFileVariableNameImpl.getNameElement picks only the IDENTIFIER token inside it. The
    // result is null when the name child is missing.
    HttpFileVariableName name = getFileVariableName();
    return name != null ? name.getText() : null;
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // The returned element is the same name child whose text getName returns.
    return getFileVariableName();
  }
}

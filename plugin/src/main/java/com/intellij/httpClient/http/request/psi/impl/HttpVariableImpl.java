/*
 * Concrete variable node: it supplies the name identifier on which HttpVariableImplBase builds the
 * name, the reference range and resolution, plus dispatch to visitVariable.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpVariableImpl extends HttpVariableImplBase implements HttpVariable {
  public HttpVariableImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitVariable(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable PsiElement getNameIdentifier() {
    // Only direct AST children are searched; without an IDENTIFIER child the variable has no name
    // and resolves to nothing.
    ASTNode name = getNode().findChildByType(HttpRequestElementTypes.IDENTIFIER);
    return name != null ? name.getPsi() : null;
  }
}

/*
 * PSI implementation of a file variable name. It supplies one override reference over itself and
 * points to its identifier token.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.psi.references.HttpRequestFileVariableOverrideReference;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpFileVariableNameImpl extends HttpRequestCompositeElementImpl implements HttpFileVariableName {
  public HttpFileVariableNameImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitFileVariableName(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Request-language visitors get visitFileVariableName; other visitors use the superclass
    // accept.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // Each call builds a new array holding exactly one override reference, anchored on this name
    // element.
    return new PsiReference[]{new HttpRequestFileVariableOverrideReference(this)};
  }

  @Override
  public @Nullable PsiElement getNameElement() {
    // Returns only the IDENTIFIER token directly under this node, not the whole name text. The
    // result is null when that token is missing.
    ASTNode name = getNode().findChildByType(HttpRequestElementTypes.IDENTIFIER);
    return name != null ? name.getPsi() : null;
  }
}

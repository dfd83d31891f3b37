/*
 * Represents an input-file reference in a request. It exposes an optional HttpFilePath child and
 * routes visitors to visitInputFile.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpInputFileImpl extends HttpRequestCompositeElementImpl implements HttpInputFile {
  public HttpInputFileImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitInputFile(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpFilePath getFilePath() {
    // This is null when the element has no HttpFilePath child, for example when only the marker is
    // present, so callers must handle a missing path.
    return findChildByClass(HttpFilePath.class);
  }
}

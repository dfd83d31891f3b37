/*
 * Represents the path of an include directive. It supplies file references built by
 * HttpRequestFilePathReferenceProvider and shows the path exactly as written.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpIncludeFilePathImpl extends HttpRequestCompositeElementImpl implements HttpIncludeFilePath {
  public HttpIncludeFilePathImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitIncludeFilePath(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public PsiReference @NotNull [] getReferences() {
    // A new list is filled on every call, so the references are recomputed each time rather than
    // cached on the element.
    List<PsiReference> references = new ArrayList<>();
    new HttpRequestFilePathReferenceProvider().createReferences(this, references, true);
    return references.toArray(PsiReference.EMPTY_ARRAY);
  }

  @Override
  public @NotNull String getPresentablePath() {
    // The raw text is returned with no variable substitution, unlike HttpOutputFilePathImpl, whose
    // presentable path takes a substitutor.
    return getText();
  }
}

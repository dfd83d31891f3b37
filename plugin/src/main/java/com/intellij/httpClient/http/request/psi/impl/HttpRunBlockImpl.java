/*
 * PSI node for a run directive: an optional path to another request file, plus the file variables
 * written inside the block.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRunBlockImpl extends HttpRequestCompositeElementImpl implements HttpRunBlock {
  public HttpRunBlockImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRunBlock(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpIncludeFilePath getIncludeFilePath() {
    return findChildByClass(HttpIncludeFilePath.class);
  }

  @Override
  public @NotNull List<HttpFileVariable> getFileVariableList() {
    // Only direct children count; with no variables the list is empty, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpFileVariable.class);
  }
}

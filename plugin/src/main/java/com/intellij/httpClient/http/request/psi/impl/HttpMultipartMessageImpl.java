/*
 * Represents a multipart body as a sequence of field elements and routes visitors to
 * visitMultipartMessage. Each field carries its own headers through HttpMultipartFieldImpl.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpMultipartMessageImpl extends HttpRequestCompositeElementImpl implements HttpMultipartMessage {
  public HttpMultipartMessageImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitMultipartMessage(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull List<HttpMultipartField> getMultipartFieldList() {
    // Only direct children are listed, in source order, so the order of the parts in the file is
    // kept; a body without fields gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpMultipartField.class);
  }
}

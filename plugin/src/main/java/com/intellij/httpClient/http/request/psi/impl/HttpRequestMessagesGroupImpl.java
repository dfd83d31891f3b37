/*
 * Represents a group of request messages and the separators between them, exposed as two separate
 * lists of direct children.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpRequestMessagesGroupImpl extends HttpRequestCompositeElementImpl implements HttpRequestMessagesGroup {
  public HttpRequestMessagesGroupImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestMessagesGroup(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull List<HttpRequestMessage> getRequestMessageList() {
    // Only direct children are listed, in source order; an empty group gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpRequestMessage.class);
  }

  @Override
  public @NotNull List<HttpRequestMessageSeparator> getRequestMessageSeparatorList() {
    // Separators come in their own list, so a caller pairing messages with separators must match
    // them by position or by offset in the tree.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpRequestMessageSeparator.class);
  }
}

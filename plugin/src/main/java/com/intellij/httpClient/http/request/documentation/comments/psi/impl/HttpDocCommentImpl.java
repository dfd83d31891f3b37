/*
 * PSI implementation of a doc comment over its AST node. Its token type is the node's element
 * type. Its tags are the direct children that implement HttpDocTag, in source order.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTag;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpDocCommentImpl extends ASTWrapperPsiElement implements HttpDocComment {
  public HttpDocCommentImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull IElementType getTokenType() {
    return getNode().getElementType();
  }

  @Override
  public @NotNull List<HttpDocTag> getTags() {
    // Only direct children are searched, so tags nested deeper are not returned; with no tags the
    // list is empty.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpDocTag.class);
  }
}

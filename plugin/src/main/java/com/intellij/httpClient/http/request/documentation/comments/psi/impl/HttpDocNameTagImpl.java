/*
 * Name tag element that reads its name from its DOC_TAG_TEXT child node.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNameTag;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocNameTagImpl extends HttpDocTagImpl implements HttpDocNameTag {
  public HttpDocNameTagImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull String getName() {
    ASTNode text = getNode().findChildByType(HttpRequestElementTypes.DOC_TAG_TEXT);
    // Surrounding whitespace is trimmed, so `@name  login ` gives `login`; without a text node the
    // name is empty.
    return text != null ? text.getText().trim() : "";
  }
}

/*
 * Implements HttpDocNoLogResponseTag by wrapping an AST node. All of its behaviour comes from
 * HttpDocTagImpl, and only its class distinguishes this tag.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoLogResponseTag;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocNoLogResponseTagImpl extends HttpDocTagImpl implements HttpDocNoLogResponseTag {
  public HttpDocNoLogResponseTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}

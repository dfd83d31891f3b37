/*
 * AST-backed HttpDocNoRedirectTag element with no members of its own. HttpDocTagImpl supplies
 * everything, and the class itself carries the meaning.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoRedirectTag;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocNoRedirectTagImpl extends HttpDocTagImpl implements HttpDocNoRedirectTag {
  public HttpDocNoRedirectTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}

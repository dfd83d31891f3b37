/*
 * PSI element implementing HttpDocNoCookieJarTag over an AST node. It adds no behaviour beyond
 * HttpDocTagImpl, so its type alone marks it.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocNoCookieJarTag;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocNoCookieJarTagImpl extends HttpDocTagImpl implements HttpDocNoCookieJarTag {
  public HttpDocNoCookieJarTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}

/*
 * Abstract base for query elements, adding nothing beyond the composite element wrapper.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public abstract class HttpQueryBaseImpl extends HttpRequestCompositeElementImpl {
  public HttpQueryBaseImpl(@NotNull ASTNode node) {
    super(node);
  }
}

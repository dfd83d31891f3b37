/*
 * Common base that wraps an AST node; each PSI element class here extends it, directly or through
 * a base.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpRequestCompositeElementImpl extends ASTWrapperPsiElement implements HttpRequestCompositeElement {
  public HttpRequestCompositeElementImpl(@NotNull ASTNode node) {
    super(node);
  }
}

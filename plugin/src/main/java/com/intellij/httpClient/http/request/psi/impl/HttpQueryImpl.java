/*
 * PSI element for a request's query part: it routes visitors to a dedicated visit method when it
 * can and lists its direct query-parameter children.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpQuery;
import com.intellij.httpClient.http.request.psi.HttpQueryParameter;
import com.intellij.httpClient.http.request.psi.HttpVisitor;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class HttpQueryImpl extends HttpQueryBaseImpl implements HttpQuery {
  public HttpQueryImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitQuery(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Only HTTP-specific visitors get visitQuery; any other visitor falls back to the parent
    // class's generic handling.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull List<HttpQueryParameter> getQueryParameterList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpQueryParameter.class);
  }
}

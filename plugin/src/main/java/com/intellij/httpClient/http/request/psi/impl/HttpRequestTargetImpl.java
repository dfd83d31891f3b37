/*
 * PSI node for a request's target URL. Each part getter (scheme, host, port, absolute path, query,
 * fragment) returns the child node of that type, or null when the target has no such part. The two
 * methods that take a substitutor hand the building of the port and path strings to
 * HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpRequestTargetImpl extends HttpRequestCompositeElementImpl implements HttpRequestTarget {
  public HttpRequestTargetImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitRequestTarget(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // An HttpVisitor gets the target-specific callback; any other PSI visitor falls back to the
    // generic handling in the base class.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpScheme getScheme() {
    return findChildByClass(HttpScheme.class);
  }

  @Override
  public @Nullable HttpHost getHost() {
    return findChildByClass(HttpHost.class);
  }

  @Override
  public @Nullable HttpPort getPort() {
    return findChildByClass(HttpPort.class);
  }

  @Override
  public @Nullable HttpPathAbsolute getPathAbsolute() {
    return findChildByClass(HttpPathAbsolute.class);
  }

  @Override
  public @Nullable HttpQuery getQuery() {
    return findChildByClass(HttpQuery.class);
  }

  @Override
  public @Nullable HttpFragment getFragment() {
    return findChildByClass(HttpFragment.class);
  }

  @Override
  public @Nullable String getPort(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getPort(this, substitutor);
  }

  @Override
  public @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor) {
    return HttpRequestPsiImplUtil.getHttpPath(this, substitutor);
  }
}

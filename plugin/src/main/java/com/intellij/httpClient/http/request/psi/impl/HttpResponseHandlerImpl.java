/*
 * PSI node for the response handler below a request, holding an inline script, a path to a script
 * file, or both child slots empty. HttpClientHandlerScript.of takes the inline body first and uses
 * the path only when there is no body.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpResponseHandlerImpl extends HttpRequestCompositeElementImpl implements HttpResponseHandler {
  public HttpResponseHandlerImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitResponseHandler(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A plain PsiElementVisitor skips visitResponseHandler and goes through the base class
    // instead.
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpResponseScript getResponseScript() {
    return findChildByClass(HttpResponseScript.class);
  }

  @Override
  public @Nullable HttpFilePath getFilePath() {
    return findChildByClass(HttpFilePath.class);
  }

  @Override
  public @Nullable PsiElement getResponseScriptHolder() {
    // Which node holds the script is decided in HttpRequestPsiImplUtil, not here.
    return HttpRequestPsiImplUtil.getResponseScriptHolder(this);
  }
}

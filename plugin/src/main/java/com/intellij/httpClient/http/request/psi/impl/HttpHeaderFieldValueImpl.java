/*
 * Represents the value part of a header. It lists the variables written directly inside it and
 * delegates the lookup of a named option within the value to HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpHeaderFieldValueImpl extends HttpRequestCompositeElementImpl implements HttpHeaderFieldValue {
  public HttpHeaderFieldValueImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitHeaderFieldValue(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @NotNull List<HttpVariable> getVariableList() {
    // Only direct children are collected, in source order, so a value without variables gives an
    // empty list rather than null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpVariable.class);
  }

  @Override
  public @Nullable String getHeaderFieldOption(@NotNull String optionName) {
    // The result may be null, as the annotation allows; the parsing of the value for the option
    // lives entirely in the util class.
    return HttpRequestPsiImplUtil.getHeaderFieldOption(this, optionName);
  }
}

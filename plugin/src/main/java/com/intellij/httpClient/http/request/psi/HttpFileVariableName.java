/*
 * Declares a variable-name PSI element that supplies its references and an optional name element,
 * which may be null.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpFileVariableName extends HttpRequestCompositeElement {
  PsiReference @NotNull [] getReferences();

  @Nullable PsiElement getNameElement();
}

/*
 * PSI view of an `@name = value` file variable; its name and value parts are null when absent from
 * the text.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface HttpFileVariable extends HttpRequestCompositeElement {
  @Nullable HttpFileVariableName getFileVariableName();

  @Nullable HttpFileVariableValue getFileVariableValue();

  @Nullable String getName();

  @Nullable PsiElement getNameIdentifier();
}

/*
 * Declares an include-path PSI element that offers references and a non-null display path.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public interface HttpIncludeFilePath extends HttpRequestCompositeElement {
  PsiReference @NotNull [] getReferences();

  @NotNull
  String getPresentablePath();
}

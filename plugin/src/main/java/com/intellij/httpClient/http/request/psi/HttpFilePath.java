/*
 * PSI view of a file path, with its references and a path text for display.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public interface HttpFilePath extends HttpRequestCompositeElement {
  PsiReference @NotNull [] getReferences();

  @NotNull String getPresentablePath();
}

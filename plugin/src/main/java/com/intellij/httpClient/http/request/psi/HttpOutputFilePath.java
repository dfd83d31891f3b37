/*
 * Path element of an output-file directive. It yields a display form of the path produced through
 * a substitutor, along with the references over its text.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiReference;

import org.jetbrains.annotations.NotNull;

public interface HttpOutputFilePath extends HttpRequestCompositeElement {
  @NotNull String getPresentablePath(@NotNull HttpRequestVariableSubstitutor substitutor);

  PsiReference @NotNull [] getReferences();
}

/*
 * PSI element for the path of a request target, rendered as a string through a substitutor.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;

import org.jetbrains.annotations.NotNull;

public interface HttpPathAbsolute extends HttpRequestCompositeElement {
  @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor);
}

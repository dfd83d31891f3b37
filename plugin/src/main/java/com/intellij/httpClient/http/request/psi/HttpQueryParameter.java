/*
 * PSI contract for one query-string parameter, shaped like the form-urlencoded parameter. It has a
 * required key element and an optional value element, and their texts are produced through a
 * substitutor.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpQueryParameter extends HttpKeyValueElement {
  @NotNull HttpQueryParameterKey getQueryParameterKey();

  @Nullable HttpQueryParameterValue getQueryParameterValue();

  @NotNull String getKey(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);

  @NotNull PsiElement getKeyElement();
}

package com.intellij.httpClient.http.request;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * Text of request elements with `{{variables}}` replaced by their values. Only what the PSI calls so
 * far; the environments issue adds the rest.
 */
public interface HttpRequestVariableSubstitutor {
  @NotNull String getValue(@NotNull PsiElement element);

  /**
   * Like getValue(element), keeping only the direct children that pass the filter; variables are
   * always replaced.
   */
  @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> filter);
}

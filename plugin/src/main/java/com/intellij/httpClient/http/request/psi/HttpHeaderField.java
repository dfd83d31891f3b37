/*
 * PSI contract for one header line: a required name element and an optional value element, with
 * the value readable as text through a substitutor.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpHeaderField extends HttpRequestCompositeElement {
  @NotNull HttpHeaderFieldName getHeaderFieldName();

  @Nullable HttpHeaderFieldValue getHeaderFieldValue();

  @NotNull String getName();

  @NotNull String getValue(@NotNull HttpRequestVariableSubstitutor substitutor);
}

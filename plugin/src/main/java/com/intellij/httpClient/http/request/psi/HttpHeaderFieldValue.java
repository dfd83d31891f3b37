/*
 * PSI element for a header value, exposing the variables inside it and a lookup of a named option
 * within the value.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpHeaderFieldValue extends HttpRequestCompositeElement {
  @NotNull List<HttpVariable> getVariableList();

  @Nullable String getHeaderFieldOption(@NotNull String optionName);
}

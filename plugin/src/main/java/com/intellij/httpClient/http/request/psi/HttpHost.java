/*
 * PSI element for the host of a request target, listing the plain and dynamic variables it
 * contains.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpHost extends HttpRequestCompositeElement {
  @NotNull List<HttpVariable> getVariableList();

  @NotNull List<HttpDynamicVariable> getDynamicVariableList();
}

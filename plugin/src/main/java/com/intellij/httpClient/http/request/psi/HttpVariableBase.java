/*
 * Base of variable elements, giving an optional name.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpVariableBase extends HttpRequestCompositeElement {
  @Nullable String getName();
}

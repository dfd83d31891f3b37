/*
 * Inline pre-request script wrapper around an optional script body.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpPreRequestScript extends HttpRequestCompositeElement {
  @Nullable HttpScriptBody getScriptBody();
}

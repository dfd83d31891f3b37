/*
 * Output-file directive of a request: an optional path plus a force flag.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpOutputFile extends HttpRequestCompositeElement {
  @Nullable HttpOutputFilePath getOutputFilePath();

  boolean isForce();
}

/*
 * PSI view of a difference-file element and its path, if one was parsed.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpDifferenceFile extends HttpRequestCompositeElement {
  @Nullable HttpFilePath getFilePath();
}

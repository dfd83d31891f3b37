/*
 * PSI view of an execution block, which wraps either a request block or a run block.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpExecutionBlock extends HttpRequestCompositeElement {
  @Nullable HttpRequestBlock getRequestBlock();

  @Nullable HttpRunBlock getRunBlock();
}

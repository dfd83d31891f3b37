/*
 * Separator between request messages, optionally carrying a wait-for-server option.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpRequestMessageSeparator extends HttpRequestCompositeElement {
  @Nullable HttpWaitServerOption getWaitServerOption();
}

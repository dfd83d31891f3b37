/*
 * Request message read from a file whose path element may be absent.
 */
package com.intellij.httpClient.http.request.psi;

import org.jetbrains.annotations.Nullable;

public interface HttpInputFile extends HttpRequestMessage {
  @Nullable HttpFilePath getFilePath();
}

/*
 * Request body made of a list of multipart fields.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpMultipartMessage extends HttpRequestBody {
  @NotNull List<HttpMultipartField> getMultipartFieldList();
}

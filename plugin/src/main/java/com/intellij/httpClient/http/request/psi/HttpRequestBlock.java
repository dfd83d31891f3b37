/*
 * One request section of a file: the request, its file variables and an optional pre-request
 * handler.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestBlock extends HttpRequestCompositeElement {
  HttpRequest getRequest();

  @NotNull List<HttpFileVariable> getFileVariableList();

  @Nullable HttpPreRequestHandler getPreRequestHandler();
}

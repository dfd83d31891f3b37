/*
 * Run directive with an optional included file path and its file variables.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRunBlock extends HttpRequestCompositeElement {
  @Nullable HttpIncludeFilePath getIncludeFilePath();

  @NotNull List<HttpFileVariable> getFileVariableList();
}

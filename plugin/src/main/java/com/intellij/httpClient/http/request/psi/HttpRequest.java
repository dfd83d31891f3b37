/*
 * PSI contract for a single request: its method, target, body, output file, difference files and
 * response handler as child elements, plus derived strings. The URL and host strings need a
 * substitutor. Every child getter except the difference-file list may return null, while the
 * method name is never null.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequest extends HttpRequestContentDescriptor {
  @Nullable HttpMethod getMethod();

  @NotNull List<HttpDifferenceFile> getDifferenceFileList();

  @Nullable HttpOutputFile getOutputFile();

  @Nullable HttpRequestBody getRequestBody();

  @Nullable HttpRequestTarget getRequestTarget();

  @Nullable HttpResponseHandler getResponseHandler();

  @NotNull String getHttpMethod();

  @Nullable String getHttpUrl(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getHttpHost(@NotNull HttpRequestVariableSubstitutor substitutor);

  @Nullable String getScheme();

  @Nullable String getRequestName();
}

/*
 * The request URL split into optional scheme, host, port, path, query and fragment elements. Port
 * and path are also available as strings produced through a substitutor: the path string is never
 * null, but the port string may be.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestTarget extends HttpRequestCompositeElement {
  @Nullable HttpScheme getScheme();

  @Nullable HttpHost getHost();

  @Nullable HttpPort getPort();

  @Nullable HttpPathAbsolute getPathAbsolute();

  @Nullable HttpQuery getQuery();

  @Nullable HttpFragment getFragment();

  @Nullable String getPort(@NotNull HttpRequestVariableSubstitutor substitutor);

  @NotNull String getHttpPath(@NotNull HttpRequestVariableSubstitutor substitutor);
}

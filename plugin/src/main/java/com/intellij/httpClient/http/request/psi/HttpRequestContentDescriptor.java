/*
 * Element that carries headers. It lists them, finds one by name, and derives a MIME type, giving
 * null when none is found.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpRequestContentDescriptor extends HttpRequestCompositeElement {
  @NotNull List<HttpHeaderField> getHeaderFieldList();

  @Nullable HttpHeaderField getHeaderField(@NotNull String name);

  @Nullable String getMimeType();
}

/*
 * One part of a multipart body. Its headers come from the content descriptor, and its content is a
 * list of messages, optionally wrapped in a messages group.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpMultipartField extends HttpRequestContentDescriptor {
  @Nullable HttpRequestMessagesGroup getRequestMessagesGroup();

  @NotNull List<HttpRequestMessage> getRequestMessages();

  @Nullable HttpHeaderFieldValue getMultipartFieldDescription();
}

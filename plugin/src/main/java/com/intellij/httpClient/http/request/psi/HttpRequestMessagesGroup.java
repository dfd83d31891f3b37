/*
 * Request body made of messages and their separators, exposed as two separate lists.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpRequestMessagesGroup extends HttpRequestBody {
  @NotNull List<HttpRequestMessage> getRequestMessageList();

  @NotNull List<HttpRequestMessageSeparator> getRequestMessageSeparatorList();
}

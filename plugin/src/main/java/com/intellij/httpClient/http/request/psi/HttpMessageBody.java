package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HttpMessageBody extends HttpRequestMessage, PsiLanguageInjectionHost {
  @NotNull TextRange getContentRange();

  /** The `===` separator right before this message, if any (its `wait-for-server` holds the message back). */
  @Nullable HttpRequestMessageSeparator getRequestMessageSeparator();
}

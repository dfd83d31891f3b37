package com.intellij.httpClient.http.request.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;

import org.jetbrains.annotations.NotNull;

public interface HttpMessageBody extends HttpRequestMessage, PsiLanguageInjectionHost {
  @NotNull TextRange getContentRange();
}

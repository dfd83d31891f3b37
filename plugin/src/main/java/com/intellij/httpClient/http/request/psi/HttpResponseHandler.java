/*
 * Response handler with an optional inline script, an optional script file path and an optional
 * element holding the script.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface HttpResponseHandler extends HttpHandlerScriptDescriptor {
  @Nullable HttpResponseScript getResponseScript();

  @Nullable HttpFilePath getFilePath();

  @Nullable PsiElement getResponseScriptHolder();
}

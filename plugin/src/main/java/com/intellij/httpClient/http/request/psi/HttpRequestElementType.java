/*
 * Node type for composite elements of the request language. Each instance is built from a debug
 * name and bound to the request language singleton.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;

public class HttpRequestElementType extends IElementType {
  public HttpRequestElementType(@NotNull String debugName) {
    super(debugName, HttpRequestLanguage.INSTANCE);
  }
}

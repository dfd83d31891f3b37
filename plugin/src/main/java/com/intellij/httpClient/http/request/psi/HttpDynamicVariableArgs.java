/*
 * PSI view of a dynamic variable's parenthesized argument list, with one element per argument.
 */
package com.intellij.httpClient.http.request.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface HttpDynamicVariableArgs extends HttpRequestCompositeElement {
  @NotNull List<HttpDynamicVariableArg> getDynamicVariableArgList();
}

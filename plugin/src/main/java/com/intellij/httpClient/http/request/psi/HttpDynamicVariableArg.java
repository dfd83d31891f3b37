/*
 * PSI node for one argument of a dynamic variable.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpDynamicVariableArg extends HttpRequestCompositeElement {
}

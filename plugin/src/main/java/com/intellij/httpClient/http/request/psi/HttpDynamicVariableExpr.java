/*
 * PSI node for a dynamic variable expression; it declares no members.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpDynamicVariableExpr extends HttpRequestCompositeElement {
}

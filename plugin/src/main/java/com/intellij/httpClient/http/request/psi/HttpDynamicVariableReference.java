/*
 * Named reference element for a dynamic variable; it adds no members.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpDynamicVariableReference extends HttpRequestNamedReferenceElement {
}

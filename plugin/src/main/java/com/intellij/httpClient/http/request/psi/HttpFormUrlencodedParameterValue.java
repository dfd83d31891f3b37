/*
 * PSI element marking the value part of a form-urlencoded parameter.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpFormUrlencodedParameterValue extends HttpRequestCompositeElement {
}

/*
 * PSI element marking the key part of a form-urlencoded parameter.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpFormUrlencodedParameterKey extends HttpRequestCompositeElement {
}

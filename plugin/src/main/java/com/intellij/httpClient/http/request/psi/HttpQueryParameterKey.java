/*
 * PSI element marking the key part of a query parameter.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpQueryParameterKey extends HttpRequestCompositeElement {
}

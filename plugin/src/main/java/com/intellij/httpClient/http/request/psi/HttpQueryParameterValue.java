/*
 * PSI element marking the value part of a query parameter.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpQueryParameterValue extends HttpRequestCompositeElement {
}

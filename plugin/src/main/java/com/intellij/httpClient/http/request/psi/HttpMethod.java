/*
 * PSI element holding the method token of a request.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpMethod extends HttpRequestCompositeElement {
}

/*
 * PSI element for the scheme of a request target.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpScheme extends HttpRequestCompositeElement {
}

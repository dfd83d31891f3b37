/*
 * PSI element for the port of a request target.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpPort extends HttpRequestCompositeElement {
}

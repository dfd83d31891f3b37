/*
 * Common PSI supertype of request messages such as message bodies and input files.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpRequestMessage extends HttpRequestCompositeElement {
}

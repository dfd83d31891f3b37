/*
 * PSI element for the wait-for-server option on a message separator.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpWaitServerOption extends HttpRequestCompositeElement {
}

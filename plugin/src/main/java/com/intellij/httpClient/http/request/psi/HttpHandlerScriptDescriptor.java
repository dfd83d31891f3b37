/*
 * Common PSI supertype of the pre-request and response handler elements.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpHandlerScriptDescriptor extends HttpRequestCompositeElement {
}

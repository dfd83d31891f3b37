/*
 * Marker PSI interface with no members beyond the composite element.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpRequestNamedReferenceElement extends HttpRequestCompositeElement {
}

/*
 * Common PSI supertype of request bodies such as multipart and message groups.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpRequestBody extends HttpRequestCompositeElement {
}

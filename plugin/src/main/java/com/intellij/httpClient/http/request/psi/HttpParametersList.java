/*
 * Common PSI supertype for parameter lists; the query element extends it.
 */
package com.intellij.httpClient.http.request.psi;

public interface HttpParametersList extends HttpRequestCompositeElement {
}

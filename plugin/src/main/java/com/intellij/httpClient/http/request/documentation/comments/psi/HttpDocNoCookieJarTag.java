/*
 * Marker subtype of HttpDocTag with no members; it is matched by type alone.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocNoCookieJarTag extends HttpDocTag {
}

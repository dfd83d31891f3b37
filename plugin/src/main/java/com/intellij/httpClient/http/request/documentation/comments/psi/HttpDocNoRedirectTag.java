/*
 * Adds nothing to HttpDocTag; callers test for this type only.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocNoRedirectTag extends HttpDocTag {
}

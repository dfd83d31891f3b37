/*
 * Member-less HttpDocTag subtype; code recognises this tag by its type.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

public interface HttpDocNoLogResponseTag extends HttpDocTag {
}

/*
 * PSI type of the tags that HttpDocComment.getTags collects from its children.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.psi.PsiElement;

public interface HttpDocTag extends PsiElement {
}

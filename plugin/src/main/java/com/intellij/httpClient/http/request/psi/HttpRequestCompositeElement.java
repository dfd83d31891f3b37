/*
 * Base PSI interface that the request-language composite elements extend.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiElement;

public interface HttpRequestCompositeElement extends PsiElement {
}

/*
 * Script text element that can host injected language fragments.
 */
package com.intellij.httpClient.http.request.psi;

import com.intellij.psi.PsiLanguageInjectionHost;

public interface HttpScriptBody extends HttpRequestCompositeElement, PsiLanguageInjectionHost {
}

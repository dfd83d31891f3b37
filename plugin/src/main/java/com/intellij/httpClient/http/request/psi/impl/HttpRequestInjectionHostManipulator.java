/*
 * Rewrites injected code by parsing new text inside a dummy request and swapping the parsed host
 * element into the tree. Script bodies and message bodies are each rebuilt from the wrapper they
 * need to parse back as the same element class.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.HttpRequestPsiFactory;
import com.intellij.httpClient.http.request.psi.HttpMessageBody;
import com.intellij.httpClient.http.request.psi.HttpRequestCompositeElement;
import com.intellij.httpClient.http.request.psi.HttpScriptBody;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

/**
 * Edits of injected code in a message body or a `{% script %}`: the host is replaced by the same
 * kind of element parsed from a dummy request.
 */
public final class HttpRequestInjectionHostManipulator extends AbstractElementManipulator<HttpRequestCompositeElement> {
  @Override
  public HttpRequestCompositeElement handleContentChange(@NotNull HttpRequestCompositeElement element,
                                                         @NotNull TextRange range,
                                                         String newContent) {
    // Only the edited range is replaced in the host's full text: for the text {"a":1}, the range
    // (5,6) with new content "2" gives {"a":2}.
    String text = range.replace(element.getText(), newContent);
    boolean script = element instanceof HttpScriptBody;
    // A script is wrapped in a GET request and a response handler block, and a body follows a POST
    // request line and a blank line, so the parser yields the same host class.
    PsiFile file = HttpRequestPsiFactory.createDummyFile(element.getProject(),
                                                         script ? "GET http://localhost\n\n> {%" + text + "%}" : "POST http://localhost\n\n" + text);
    Class<? extends HttpRequestCompositeElement> hostClass = script ? HttpScriptBody.class : HttpMessageBody.class;
    // The first element of the host class anywhere in the dummy file is taken as the replacement.
    HttpRequestCompositeElement replacement = PsiTreeUtil.findChildOfType(file, hostClass);
    // If the dummy text did not parse into the expected host, the original element is returned
    // untouched; otherwise replace returns the new element now in the tree.
    return replacement != null ? (HttpRequestCompositeElement)element.replace(replacement) : element;
  }
}

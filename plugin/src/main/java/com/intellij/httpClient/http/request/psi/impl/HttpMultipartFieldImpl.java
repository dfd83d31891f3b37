/*
 * Represents one part of a multipart body. Extending HttpRequestContentDescriptorImpl gives each
 * part its own header lookup and MIME type. It also exposes an optional group of nested request
 * messages, and its message list and field description are computed by HttpRequestPsiImplUtil.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.*;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpMultipartFieldImpl extends HttpRequestContentDescriptorImpl implements HttpMultipartField {
  public HttpMultipartFieldImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull HttpVisitor visitor) {
    visitor.visitMultipartField(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof HttpVisitor) accept((HttpVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  public @Nullable HttpRequestMessagesGroup getRequestMessagesGroup() {
    // This is null when the part has no nested messages group as a direct child.
    return findChildByClass(HttpRequestMessagesGroup.class);
  }

  @Override
  public @NotNull List<HttpRequestMessage> getRequestMessages() {
    // The message list is built by the util class rather than read from a child here, so it need
    // not match getRequestMessagesGroup one to one.
    return HttpRequestPsiImplUtil.getRequestMessages(this);
  }

  @Override
  public @Nullable HttpHeaderFieldValue getMultipartFieldDescription() {
    // The description is returned as a header value element, or null, as the util class decides.
    return HttpRequestPsiImplUtil.getMultipartFieldDescription(this);
  }
}

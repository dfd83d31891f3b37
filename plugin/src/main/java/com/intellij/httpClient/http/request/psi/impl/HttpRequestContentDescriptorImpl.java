/*
 * Gives requests and multipart fields a shared header lookup. Headers are the direct
 * HttpHeaderField children, searched in source order by name without regard to case. The MIME type
 * is taken from the first FIELD_VALUE child of the Content-Type header's value.
 */
package com.intellij.httpClient.http.request.psi.impl;

import com.intellij.httpClient.http.request.psi.HttpHeaderField;
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldValue;
import com.intellij.httpClient.http.request.psi.HttpRequestContentDescriptor;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Headers of a request or of a multipart field.
 */
public abstract class HttpRequestContentDescriptorImpl extends HttpRequestCompositeElementImpl implements HttpRequestContentDescriptor {
  public HttpRequestContentDescriptorImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull List<HttpHeaderField> getHeaderFieldList() {
    // Only direct children are listed, in source order, so headers nested deeper (such as in
    // multipart parts) belong to their own descriptor.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, HttpHeaderField.class);
  }

  @Override
  public @Nullable HttpHeaderField getHeaderField(@NotNull String name) {
    // The list is rebuilt on every call, so repeated lookups each scan the children again.
    return getHeaderField(getHeaderFieldList(), name);
  }

  /**
   * The first header with this name, compared ignoring case.
   */
  public static @Nullable HttpHeaderField getHeaderField(@NotNull List<HttpHeaderField> fields, @NotNull String name) {
    // This is a linear scan in which the first match wins; with duplicate headers, later ones are
    // ignored. An empty list returns null.
    for (HttpHeaderField field : fields) {
      // Because the comparison ignores case, "content-type" and "Content-Type" both match the
      // lookup below.
      if (field.getName().equalsIgnoreCase(name)) return field;
    }
    return null;
  }

  /**
   * The first part of the Content-Type value as written, e.g. "application/json" for
   * "application/json; charset=UTF-8"; null without that header.
   */
  @Override
  public @Nullable String getMimeType() {
    // Three cases give null here: no Content-Type header, a header with no value child, or a value
    // with no FIELD_VALUE child.
    HttpHeaderField contentType = getHeaderField("Content-Type");
    HttpHeaderFieldValue value = contentType != null ? contentType.getHeaderFieldValue() : null;
    ASTNode first = value != null ? value.getNode().findChildByType(HttpRequestElementTypes.FIELD_VALUE) : null;
    // The trim drops whitespace around the first segment, so " application/json " becomes
    // "application/json".
    return first != null ? first.getText().trim() : null;
  }
}

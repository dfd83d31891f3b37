/*
 * Shared base of the doc tag elements: an ASTWrapperPsiElement implementing HttpDocTag, which the
 * specific tag classes extend without adding state.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocTag;
import com.intellij.extapi.psi.ASTWrapperPsiElement;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocTagImpl extends ASTWrapperPsiElement implements HttpDocTag {
  public HttpDocTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}

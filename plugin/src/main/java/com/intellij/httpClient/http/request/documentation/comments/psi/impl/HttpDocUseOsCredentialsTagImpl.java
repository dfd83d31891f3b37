/*
 * HttpDocUseOsCredentialsTag element over an AST node. It inherits all behaviour from
 * HttpDocTagImpl and is told apart only by its class.
 */
package com.intellij.httpClient.http.request.documentation.comments.psi.impl;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocUseOsCredentialsTag;
import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;

public class HttpDocUseOsCredentialsTagImpl extends HttpDocTagImpl implements HttpDocUseOsCredentialsTag {
  public HttpDocUseOsCredentialsTagImpl(@NotNull ASTNode node) {
    super(node);
  }
}

package com.intellij.httpClient.http.request.documentation.comments.psi;

import org.jetbrains.annotations.NotNull;

/**
 * `# @name foo`; the name is the text after the tag, empty when none is written.
 */
public interface HttpDocNameTag extends HttpDocTag {
  @NotNull String getName();
}

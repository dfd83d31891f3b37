package com.intellij.httpClient.http.request.documentation.comments.psi;

import com.intellij.psi.PsiComment;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Consecutive `# @tag` comment lines before a request.
 */
public interface HttpDocComment extends PsiComment {
  @NotNull List<HttpDocTag> getTags();
}

/*
 * Declares how variable substitutors are obtained. getInstance asks the application's service
 * container for the single registered implementation on every call. The three factory methods then
 * hand out a substitutor bound to a project and its context file, an empty one, or one without any
 * substitution.
 */
package com.intellij.httpClient.http.request.substitutor;

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

/**
 * Application service behind the static accessors of {@link HttpRequestVariableSubstitutor}.
 */
public interface HttpRequestVariableSubstitutorFactory {
  static @NotNull HttpRequestVariableSubstitutorFactory getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestVariableSubstitutorFactory.class);
  }

  @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @NotNull PsiFile contextFile);

  @NotNull HttpRequestVariableSubstitutor empty();

  @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution();
}

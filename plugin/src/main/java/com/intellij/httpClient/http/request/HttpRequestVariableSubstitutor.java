package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSubstitutorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Text of request elements with `{{variables}}` replaced by their values. The shared instances come
 * from the {@link HttpRequestVariableSubstitutorFactory} application service.
 */
public interface HttpRequestVariableSubstitutor {
  /**
   * Values from the default environment of the context file, plus global, session and file
   * variables; the empty substitutor when there is no valid default environment.
   */
  static @NotNull HttpRequestVariableSubstitutor getDefault(@NotNull Project project, @NotNull PsiFile contextFile) {
    return HttpRequestVariableSubstitutorFactory.getInstance().getDefault(project, contextFile);
  }

  /**
   * No variable sources: `{{name}}` stays as written, dynamic variables (`{{$uuid}}`) get values.
   */
  static @NotNull HttpRequestVariableSubstitutor empty() {
    return HttpRequestVariableSubstitutorFactory.getInstance().empty();
  }

  /**
   * Every variable, dynamic ones included, stays as written.
   */
  static @NotNull HttpRequestVariableSubstitutor withoutAnySubstitution() {
    return HttpRequestVariableSubstitutorFactory.getInstance().withoutAnySubstitution();
  }

  @NotNull String getValue(@NotNull PsiElement element);

  /**
   * Like getValue(element), keeping only the direct children that pass the filter; variables are
   * always replaced.
   */
  @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> filter);

  /**
   * Variables set for the current run (by a pre-request script); they replace the previous set.
   */
  void setSessionVariables(@NotNull Map<String, Object> sessionVariables);

  /**
   * A copy that fails on variables no source defines (true) or keeps them as written (false).
   */
  @NotNull HttpRequestVariableSubstitutor invalidVariablesAware(boolean aware);

  /**
   * The value of a variable written as text (`host`, or `$uuid` for a dynamic one), or defaultValue
   * when nothing defines it. The key ties a dynamic value to the place it is written at.
   */
  @Nullable String getVariableValue(@Nullable String variableName,
                                    @Nullable String defaultValue,
                                    @NotNull Project project,
                                    @Nullable HttpRequestVariableSubstitutionKey key);

  /**
   * One substitutor per combination of list values of the variables the request uses; this one
   * alone when none of them holds a list.
   */
  @NotNull List<HttpRequestVariableSubstitutor> getListSubstitutors(@NotNull HttpRequest request);
}

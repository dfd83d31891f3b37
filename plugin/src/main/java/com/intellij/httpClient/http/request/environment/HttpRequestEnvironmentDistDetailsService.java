package com.intellij.httpClient.http.request.environment;

import com.intellij.httpClient.http.request.run.HttpRequestValidationException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Application service: the project's default environment and the environments read from the
 * environment files ({@link HttpRequestEnvironmentFileNames}), private values winning over shared
 * ones.
 */
public interface HttpRequestEnvironmentDistDetailsService {
  static @NotNull HttpRequestEnvironmentDistDetailsService getInstance() {
    return ApplicationManager.getApplication().getService(HttpRequestEnvironmentDistDetailsService.class);
  }

  void setDefaultEnvName(@NotNull Project project, @Nullable String envName);

  @Nullable String getDefaultEnvName(@NotNull Project project);

  @Nullable String getDefaultEnvName(@NotNull Project project, @Nullable PsiFile contextFile);

  HttpRequestEnvironment getDefault(@NotNull Project project, @Nullable PsiFile contextFile) throws HttpRequestValidationException;

  @Nullable HttpRequestEnvironment getStoredDefault(@NotNull Project project, @Nullable PsiFile contextFile)
    throws HttpRequestValidationException;

  boolean isNextForcedToUseStored(@NotNull Project project);

  void clearForcingToUseStored(@NotNull Project project);

  void forceNextUsingStored(@NotNull Project project);

  boolean isDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile);

  boolean isStoredDefaultEnvironmentValid(@NotNull Project project, @Nullable PsiFile contextFile);

  void clearDefaultIfInvalid(@NotNull Project project, @Nullable PsiFile contextFile);

  /**
   * The environment named envName as seen from contextFile: empty for a null or empty name; an
   * error when no file or more than one pair of files defines it.
   */
  HttpRequestEnvironment create(@NotNull Project project, @Nullable String envName, @Nullable PsiFile contextFile)
    throws HttpRequestValidationException;
}

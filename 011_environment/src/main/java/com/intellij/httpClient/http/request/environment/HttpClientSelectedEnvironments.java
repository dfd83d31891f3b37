package com.intellij.httpClient.http.request.environment;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The environment chosen for each request file of a project: a name, the empty string for "select
 * before run" (the project's default environment is used), or none (no environment).
 */
public final class HttpClientSelectedEnvironments {
  private static final String SELECT_BEFORE_RUN = "";

  private final Map<String, String> myEnvironments = new ConcurrentHashMap<>();

  public static @NotNull HttpClientSelectedEnvironments getInstance(@NotNull Project project) {
    return project.getService(HttpClientSelectedEnvironments.class);
  }

  public static boolean isSelectBeforeRun(@Nullable String env) {
    return SELECT_BEFORE_RUN.equals(env);
  }

  public @Nullable String get(@NotNull VirtualFile file) {
    return myEnvironments.get(file.getUrl());
  }

  /**
   * Null clears the choice.
   */
  public void set(@NotNull VirtualFile file, @Nullable String env) {
    if (env == null) myEnvironments.remove(file.getUrl());
    else myEnvironments.put(file.getUrl(), env);
  }
}

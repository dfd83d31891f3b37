package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;

/**
 * Global variables of a project: set by response handler scripts, read by every later request of
 * the project. A new instance (not the project's) has none.
 */
public final class HttpRequestGlobalContext {
  private final Map<String, Object> myVariables = new ConcurrentHashMap<>();

  public static @NotNull HttpRequestGlobalContext getInstance(@NotNull Project project) {
    return project.getService(HttpRequestGlobalContext.class);
  }

  /**
   * The live variables, name to value.
   */
  public @NotNull Map<String, Object> getVariables() {
    return myVariables;
  }
}

package com.intellij.httpClient.http.request.run;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Global variables of a project: set by response handler scripts, read by every later request of
 * the project. A new instance (not the project's) has none.
 */
public final class HttpRequestGlobalContext {
  private final Map<String, Object> myVariables = new ConcurrentHashMap<>();
  private final HttpClientVariables myGlobal = new HttpClientVariables();

  public static @NotNull HttpRequestGlobalContext getInstance(@NotNull Project project) {
    return project.getService(HttpRequestGlobalContext.class);
  }

  /**
   * The live variables, name to value.
   */
  public @NotNull Map<String, Object> getVariables() {
    return myVariables;
  }

  /**
   * The same variables as scripts see them: `client.global`.
   */
  public @NotNull HttpClientVariables getGlobal() {
    return myGlobal;
  }

  public final class HttpClientVariables {
    public void set(@NotNull String name, @NotNull Object value) {
      myVariables.put(name, value);
    }

    public void clearAll() {
      myVariables.clear();
    }

    /**
     * A copy of all variables, name to value.
     */
    public @NotNull Map<String, Object> getAll() {
      return new HashMap<>(myVariables);
    }

    /**
     * The variables as a script on Rhino gets them: an array of [name, value] pairs, made in the current context.
     */
    public @NotNull Scriptable toVariablesArray(@NotNull Scriptable scope) {
      Context context = Context.getCurrentContext();
      Object[] pairs = myVariables.entrySet().stream()
        .map(entry -> context.newArray(scope, new Object[]{entry.getKey(), String.valueOf(entry.getValue())}))
        .toArray();
      return context.newArray(scope, pairs);
    }
  }
}

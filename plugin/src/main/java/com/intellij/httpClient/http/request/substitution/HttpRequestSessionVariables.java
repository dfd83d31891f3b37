package com.intellij.httpClient.http.request.substitution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Variables of one request run, set by its pre-request script. {@link #EMPTY} is shared and holds
 * none.
 */
public class HttpRequestSessionVariables {
  public static final HttpRequestSessionVariables EMPTY = new HttpRequestSessionVariables() {
    @Override
    public void setVariables(@NotNull Map<String, Object> variables) {
      throw new UnsupportedOperationException("The shared empty session variables cannot be set");
    }
  };

  private volatile @NotNull Map<String, Object> myVariables = Collections.emptyMap();

  /**
   * Replaces the variables with a copy of the given ones.
   */
  public void setVariables(@NotNull Map<String, Object> variables) {
    myVariables = Collections.unmodifiableMap(new HashMap<>(variables));
  }

  public @Nullable Object getValue(@NotNull String name) {
    return myVariables.get(name);
  }
}

package com.intellij.httpClient.http.request.variables;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The values of a substitutor's variable sources, as they are stored: a string, or another object a
 * script set (a list, for example). Null when no source defines the name.
 */
public final class HttpClientEnvContext {
  private final @NotNull Function<@NotNull String, @Nullable Object> myValues;

  public HttpClientEnvContext(@NotNull Function<@NotNull String, @Nullable Object> values) {
    myValues = values;
  }

  public @Nullable Object getValue(@NotNull String name) {
    return myValues.apply(name);
  }
}

package com.intellij.httpClient.http.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remembers the values given to dynamic variables, one per place the variable is written at, so
 * that `{{$uuid}}` reads the same wherever one request run asks for it again (URL shown in the
 * console and URL sent, for example). {@link Empty} remembers nothing.
 */
public abstract class HttpRequestPersistentSubstitutor {
  /**
   * The value remembered for the key, else a new one from the supplier (remembered when there is a
   * key). Without a key every call makes a new value.
   */
  public abstract @NotNull String getValue(@Nullable HttpRequestVariableSubstitutionKey key, @NotNull Supplier<@NotNull String> newValue);

  public static @NotNull HttpRequestPersistentSubstitutor create() {
    return new Remembering();
  }

  public static final class Empty extends HttpRequestPersistentSubstitutor {
    public static final Empty INSTANCE = new Empty();

    private Empty() { }

    @Override
    public @NotNull String getValue(@Nullable HttpRequestVariableSubstitutionKey key, @NotNull Supplier<@NotNull String> newValue) {
      return newValue.get();
    }
  }

  private static final class Remembering extends HttpRequestPersistentSubstitutor {
    private final Map<HttpRequestVariableSubstitutionKey, String> myValues = new ConcurrentHashMap<>();

    @Override
    public @NotNull String getValue(@Nullable HttpRequestVariableSubstitutionKey key, @NotNull Supplier<@NotNull String> newValue) {
      return key == null ? newValue.get() : myValues.computeIfAbsent(key, k -> newValue.get());
    }
  }
}

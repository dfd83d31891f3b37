// Stand-in for the host IDE API: the host's language texts that the plug-in shows.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class LangBundle {
  private static final Map<String, String> MESSAGES = Map.of("tooltip.hide", "Hide");

  private LangBundle() { }

  public static @NotNull String message(@NotNull String key, Object... params) {
    return MESSAGES.getOrDefault(key, key);
  }
}

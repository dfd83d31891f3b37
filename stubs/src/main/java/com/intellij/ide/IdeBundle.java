// Stand-in for the host IDE API: the IDE's own user-visible texts that the plug-in shows.
package com.intellij.ide;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class IdeBundle {
  private static final Map<String, String> MESSAGES = Map.of("action.Anonymous.text.do.not.show.again", "Don't Show Again");

  private IdeBundle() { }

  public static @NotNull String message(@NotNull String key, Object... params) {
    return MESSAGES.getOrDefault(key, key);
  }
}

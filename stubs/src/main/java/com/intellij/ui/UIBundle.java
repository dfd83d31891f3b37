// Stand-in for the host IDE API: the texts of the host's common UI that the plug-in shows.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.text.MessageFormat;
import java.util.Map;

public final class UIBundle {
  private static final Map<String, String> MESSAGES = Map.of("create.new.file.could.not.create.file.error.message", "Could not create file ''{0}''");

  private UIBundle() { }

  public static @NotNull String message(@NotNull String key, Object... params) {
    return MessageFormat.format(MESSAGES.getOrDefault(key, key), params);
  }
}

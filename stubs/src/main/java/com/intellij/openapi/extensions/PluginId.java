// Stand-in for the host IDE API: the id of a plug-in.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public record PluginId(@NotNull String idString) {
  public static @NotNull PluginId getId(@NotNull String id) {
    return new PluginId(id);
  }
}

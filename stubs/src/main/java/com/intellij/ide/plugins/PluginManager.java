// Stand-in for the host IDE API: asks whether a plug-in is installed; none is in the stand-in (see PluginManagerCore).
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;

public final class PluginManager {
  private PluginManager() { }

  public static boolean isPluginInstalled(@NotNull PluginId id) {
    return PluginManagerCore.getPlugin(id) != null;
  }
}

// Stand-in for the host IDE API: the installed plug-ins. No other plug-in is installed in the stand-in.
package com.intellij.ide.plugins;

import com.intellij.openapi.extensions.PluginId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PluginManagerCore {
  private PluginManagerCore() { }

  public static @Nullable IdeaPluginDescriptor getPlugin(@NotNull PluginId id) {
    return null;
  }
}

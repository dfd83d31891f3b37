// Stand-in for the host IDE API: the Plugins settings page; the stand-in has none and prints what it was asked.
package com.intellij.ide.plugins;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public final class PluginManagerConfigurable {
  private PluginManagerConfigurable() { }

  public static void showPluginConfigurableAndEnable(@Nullable Project project, @NotNull Set<? extends IdeaPluginDescriptor> descriptors) {
    System.out.println("[plugins] enable " + descriptors.size() + " plug-in(s): no Plugins page here");
  }
}

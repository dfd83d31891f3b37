// Stand-in for the host IDE API: an installed plug-in.
package com.intellij.ide.plugins;

public interface IdeaPluginDescriptor {
  boolean isEnabled();
}

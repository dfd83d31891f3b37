// Stand-in for the host IDE API: the registered actions, by id, from the plug-in's descriptor (`<action id class>`).
package com.intellij.openapi.actionSystem;

import host.Descriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static @NotNull ActionManager getInstance() {
    return INSTANCE;
  }

  public @Nullable AnAction getAction(@NotNull String id) {
    return Descriptor.INSTANCE.action(id);
  }
}

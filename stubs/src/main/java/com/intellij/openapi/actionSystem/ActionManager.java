// Stand-in for the host IDE API: the registered actions and groups, by id, from the plug-in's descriptor
// (`<action id class>`, `<group id>`), and toolbars of action groups; an unknown id gives null.
package com.intellij.openapi.actionSystem;

import host.Descriptor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ActionManager {
  private static final ActionManager INSTANCE = new ActionManager();

  public static @NotNull ActionManager getInstance() {
    return INSTANCE;
  }

  public AnAction getAction(@NotNull String id) {
    return Descriptor.INSTANCE.action(id);
  }

  public @NotNull ActionToolbar createActionToolbar(@NotNull String place, @NotNull ActionGroup group, boolean horizontal) {
    return new com.intellij.openapi.actionSystem.impl.ActionToolbarImpl(place, group);
  }
}

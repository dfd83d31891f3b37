// Stand-in for the host IDE API: a group of actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class ActionGroup extends AnAction {
  public abstract @NotNull AnAction @NotNull [] getChildren(@NotNull AnActionEvent e);

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
  }
}

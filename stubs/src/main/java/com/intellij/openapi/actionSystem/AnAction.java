// Stand-in for the host IDE API: a user action; performed with an event that carries the project.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

public abstract class AnAction {
  public abstract void actionPerformed(@NotNull AnActionEvent e);
}

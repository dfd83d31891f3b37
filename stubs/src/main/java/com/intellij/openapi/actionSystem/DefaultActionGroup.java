// Stand-in for the host IDE API: a group of the given actions (a missing one, null, is left out).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import java.util.Arrays;
import java.util.Objects;

public class DefaultActionGroup extends ActionGroup {
  private final AnAction[] myActions;

  public DefaultActionGroup(AnAction... actions) {
    myActions = Arrays.stream(actions).filter(Objects::nonNull).toArray(AnAction[]::new);
  }

  @Override
  public @NotNull AnAction @NotNull [] getChildren(@NotNull AnActionEvent e) {
    return myActions;
  }
}

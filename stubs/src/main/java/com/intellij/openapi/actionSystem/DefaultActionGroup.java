// Stand-in for the host IDE API: a group of actions that may be added to (a missing one, null, is left out;
// separators are not kept).
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultActionGroup extends ActionGroup {
  private final List<AnAction> myActions = new CopyOnWriteArrayList<>();

  public DefaultActionGroup(AnAction... actions) {
    for (AnAction action : actions) add(action);
  }

  public final void add(@Nullable AnAction action) {
    if (action != null) myActions.add(action);
  }

  public final void addAction(@Nullable AnAction action) {
    add(action);
  }

  public final void addSeparator() {
  }

  @Override
  public @NotNull AnAction @NotNull [] getChildren(@Nullable AnActionEvent e) {
    return myActions.toArray(new AnAction[0]);
  }
}

// Stand-in for the host IDE API: a toolbar button that performs an action (the stand-in's toolbars make none).
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.AnAction;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public class ActionButton extends JComponent {
  private final AnAction myAction;

  public ActionButton(@NotNull AnAction action) {
    myAction = action;
  }

  public @NotNull AnAction getAction() {
    return myAction;
  }
}

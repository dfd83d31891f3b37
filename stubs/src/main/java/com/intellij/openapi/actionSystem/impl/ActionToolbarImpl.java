// Stand-in for the host IDE API: a toolbar: a panel holding its group and the component it acts for. Nothing paints
// it; the launcher's `notifications` command lists its actions and performs one.
package com.intellij.openapi.actionSystem.impl;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionToolbar;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ActionToolbarImpl extends JPanel implements ActionToolbar {
  private final String myPlace;
  private final ActionGroup myGroup;
  private JComponent myTarget;

  public ActionToolbarImpl(@NotNull String place, @NotNull ActionGroup group) {
    myPlace = place;
    myGroup = group;
  }

  @Override
  public @NotNull JComponent getComponent() {
    return this;
  }

  @Override
  public void setTargetComponent(@NotNull JComponent component) {
    myTarget = component;
  }

  public @NotNull String getPlace() {
    return myPlace;
  }

  public @NotNull ActionGroup getActionGroup() {
    return myGroup;
  }

  public @NotNull JComponent getTargetComponent() {
    return myTarget != null ? myTarget : this;
  }
}

// Stand-in for the host IDE API: a toolbar of actions.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.Dimension;

public interface ActionToolbar {
  Dimension NAVBAR_MINIMUM_BUTTON_SIZE = new Dimension(20, 20);

  @NotNull JComponent getComponent();

  /** The component whose data context the toolbar's actions are updated and performed with. */
  void setTargetComponent(@NotNull JComponent component);
}

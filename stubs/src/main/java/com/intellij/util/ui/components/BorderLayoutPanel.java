// Stand-in for the host IDE API: a panel with a border layout.
package com.intellij.util.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

public class BorderLayoutPanel extends JPanel {
  public BorderLayoutPanel() {
    super(new BorderLayout());
  }

  public @NotNull BorderLayoutPanel addToCenter(@NotNull JComponent component) {
    add(component, BorderLayout.CENTER);
    return this;
  }
}

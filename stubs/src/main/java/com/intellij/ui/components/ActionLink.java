// Stand-in for the host IDE API: a link-looking button; clicking it (the launcher's `--click TEXT`) calls its listener.
package com.intellij.ui.components;

import org.jetbrains.annotations.NotNull;

import javax.swing.Icon;
import javax.swing.JButton;
import java.awt.event.ActionListener;

public class ActionLink extends JButton {
  public ActionLink(@NotNull String text, @NotNull ActionListener listener) {
    super(text);
    addActionListener(listener);
  }

  /** The icon, before the text or (atRight) after it. */
  public void setIcon(@NotNull Icon icon, boolean atRight) {
    setIcon(icon);
    setHorizontalTextPosition(atRight ? LEFT : RIGHT);
  }
}

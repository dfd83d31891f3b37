// Stand-in for the host IDE API: a link in a panel; clicking it (the launcher's `--click TEXT`) runs its action.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import javax.swing.JLabel;

public class HyperlinkLabel extends JLabel {
  private final Runnable myAction;

  public HyperlinkLabel(@NotNull String text, @NotNull Runnable action) {
    super(text);
    myAction = action;
  }

  public void doClick() {
    myAction.run();
  }
}

// Stand-in for the host IDE API: a small icon button with a tooltip; clicking it (the launcher's `--click TOOLTIP`)
// calls its listener.
package com.intellij.ui;

import com.intellij.openapi.ui.popup.IconButton;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class InplaceButton extends JComponent {
  private final ActionListener myListener;

  public InplaceButton(@NotNull IconButton source, @NotNull ActionListener listener) {
    myListener = listener;
    setToolTipText(source.getTooltip());
  }

  public void doClick() {
    myListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getToolTipText()));
  }
}

// Stand-in for the host IDE API: a balloon popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import org.jetbrains.annotations.NotNull;

public interface Balloon extends Disposable {
  enum Position { below, above, atLeft, atRight }

  void revalidate();

  void hide(boolean ok);

  /**
   * Shows nothing by default in this stub, while the real Balloon declares both show methods
   * abstract.
   */
  default void showInCenterOf(@NotNull javax.swing.JComponent component) {
  }

  default void show(@NotNull com.intellij.ui.awt.RelativePoint target, @NotNull Position preferredPosition) {
  }
}

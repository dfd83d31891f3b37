// Stand-in for the host IDE API: a popup showing a list step.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface ListPopup extends JBPopup {
  /** [listener] hears when the popup closes. */
  void addListener(@NotNull JBPopupListener listener);
}

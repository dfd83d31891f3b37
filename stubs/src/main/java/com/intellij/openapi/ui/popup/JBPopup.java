// Stand-in for the host IDE API: a popup window. The stand-in has no window: showing the popup answers it
// at once (see JBPopupFactory).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.editor.Editor;
import org.jetbrains.annotations.NotNull;

public interface JBPopup {
  void showInBestPositionFor(@NotNull Editor editor);

  void showUnderneathOf(@NotNull java.awt.Component component);
}

// Stand-in for the host IDE API: hears a popup close.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public interface JBPopupListener {
  default void onClosed(@NotNull LightweightWindowEvent event) {
  }
}

// Stand-in for the host IDE API: a popup closed, with a choice (ok) or cancelled.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public class LightweightWindowEvent {
  private final boolean myOk;

  public LightweightWindowEvent(@NotNull JBPopup popup, boolean ok) {
    myOk = ok;
  }

  public boolean isOk() {
    return myOk;
  }
}

// Stand-in for the host IDE API: a popup closed, with a choice (ok) or cancelled.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;

public class LightweightWindowEvent {
  private final JBPopup myPopup;
  private final boolean myOk;

  public LightweightWindowEvent(@NotNull JBPopup popup, boolean ok) {
    myPopup = popup;
    myOk = ok;
  }

  public @NotNull JBPopup asPopup() {
    return myPopup;
  }

  public boolean isOk() {
    return myOk;
  }
}

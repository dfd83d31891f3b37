// Stand-in for the host IDE API: one step of a popup; a chosen item may end the popup with a final runnable.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
  /** Returned by onChosen when the popup closes after the choice. */
  PopupStep<?> FINAL_CHOICE = null;

  @Nullable String getTitle();

  /** Run after the popup has closed on a final choice. */
  @Nullable Runnable getFinalRunnable();
}

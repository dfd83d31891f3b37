// Stand-in for the host IDE API: a popup step showing a list of values.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

import java.util.List;

public interface ListPopupStep<T> extends PopupStep<T> {
  @NotNull List<T> getValues();

  @NotNull String getTextFor(T value);

  default @Nullable Icon getIconFor(T value) {
    return null;
  }

  /** The separator shown above [value] in the list; none (null) by default. */
  default @Nullable ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  @Nullable PopupStep<?> onChosen(T selectedValue, boolean finalChoice);

  boolean isSpeedSearchEnabled();
}

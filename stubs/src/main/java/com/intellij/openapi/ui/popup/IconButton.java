// Stand-in for the host IDE API: the tooltip and icons of a small icon button (the stand-in paints no icons).
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public class IconButton {
  private final String myTooltip;

  public IconButton(@Nullable String tooltip, @NotNull Icon regular, @NotNull Icon hovered) {
    myTooltip = tooltip;
  }

  public @Nullable String getTooltip() {
    return myTooltip;
  }
}

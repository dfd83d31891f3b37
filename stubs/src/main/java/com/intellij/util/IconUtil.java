// Stand-in for the host IDE API: icon helpers; scaling keeps the icon (the stand-in draws no icons).
package com.intellij.util;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.awt.Component;

public final class IconUtil {
  private IconUtil() {
  }

  public static @NotNull Icon scale(@NotNull Icon icon, @Nullable Component ancestor, float scale) {
    return icon;
  }
}

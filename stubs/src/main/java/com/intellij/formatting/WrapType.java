// Stand-in for the host IDE API: when a wrapped block goes to a new line: never, when it passes the right margin, all
// of its kind when any line passes it, or always.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public enum WrapType {
  NONE, NORMAL, CHOP_DOWN_IF_LONG, ALWAYS;

  /** From the settings' numbers: 0 do not wrap, 1 wrap if long, 2 chop down if long, 4 wrap always. */
  public static @Nullable WrapType byLegacyRepresentation(int representation) {
    return switch (representation) {
      case 0 -> NONE;
      case 1 -> NORMAL;
      case 2 -> CHOP_DOWN_IF_LONG;
      case 4 -> ALWAYS;
      default -> null;
    };
  }
}

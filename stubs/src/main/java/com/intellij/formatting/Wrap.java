// Stand-in for the host IDE API: a wrap shared by the blocks that go to new lines together.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public final class Wrap {
  private final WrapType type;

  private Wrap(WrapType type) {
    this.type = type;
  }

  public @NotNull WrapType type() {
    return type;
  }

  public static @NotNull Wrap createWrap(@NotNull WrapType type, boolean wrapFirstElement) {
    return new Wrap(type);
  }
}

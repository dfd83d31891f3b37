// Stand-in for the host IDE API: remembers, per context element, which rainbow colour each name got.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderEx;
import org.jetbrains.annotations.NotNull;

import java.util.LinkedHashMap;
import java.util.Map;

public final class UsedColors {
  private static final Key<Map<String, Integer>> USED_COLORS = Key.create("USED_COLORS");

  private UsedColors() { }

  /** The same name in the same context always gets the same index; a new name takes the next one. */
  public static int getOrAddColorIndex(@NotNull UserDataHolderEx context, @NotNull String name, int colorsCount) {
    Map<String, Integer> colors = context.putUserDataIfAbsent(USED_COLORS, new LinkedHashMap<>());
    synchronized (colors) {
      return colors.computeIfAbsent(name, n -> colors.size() % colorsCount);
    }
  }
}

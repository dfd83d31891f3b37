// Stand-in for the host IDE API: Swing component helpers.
package com.intellij.ui;

import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

public final class ComponentUtil {
  private ComponentUtil() {
  }

  /** The components of [type] in the tree under [parent], the parent included, in tree order. */
  public static <T extends Component> @NotNull List<T> findComponentsOfType(@NotNull Component parent, @NotNull Class<? extends T> type) {
    List<T> result = new ArrayList<>();
    if (type.isInstance(parent)) result.add(type.cast(parent));
    if (parent instanceof Container container) {
      for (Component child : container.getComponents()) result.addAll(findComponentsOfType(child, type));
    }
    return result;
  }
}

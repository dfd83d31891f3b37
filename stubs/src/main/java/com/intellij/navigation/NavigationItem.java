// Stand-in for the host IDE API: an item that search and go-to lists show.
package com.intellij.navigation;

import org.jetbrains.annotations.Nullable;

public interface NavigationItem {
  @Nullable String getName();

  @Nullable ItemPresentation getPresentation();
}

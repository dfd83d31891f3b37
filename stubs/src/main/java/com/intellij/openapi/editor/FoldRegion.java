// Stand-in for the host IDE API: a range of an editor's text shown, when collapsed, as its placeholder.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface FoldRegion {
  int getStartOffset();

  int getEndOffset();

  @NotNull String getPlaceholderText();

  boolean isExpanded();

  void setExpanded(boolean expanded);
}

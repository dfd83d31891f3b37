// Stand-in for the host IDE API: the folded ranges of an editor.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FoldingModel {
  /** A region over [startOffset, endOffset), or null where it would cross another one. */
  @Nullable FoldRegion addFoldRegion(int startOffset, int endOffset, @NotNull String placeholderText);

  void runBatchFoldingOperation(@NotNull Runnable operation);
}

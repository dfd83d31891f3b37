// Stand-in for the host IDE API: a block of the formatting model: a range of the file, its sub-blocks, and the wrap,
// indent and spacing the formatter applies (see CodeStyleManager).
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Block {
  @NotNull TextRange getTextRange();

  @NotNull List<Block> getSubBlocks();

  @Nullable Wrap getWrap();

  @Nullable Indent getIndent();

  /** The spacing between two adjacent sub-blocks; null keeps the whitespace as it is. */
  @Nullable Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  boolean isLeaf();
}

// Stand-in for the host IDE API: a formatting block over an AST node whose sub-blocks are built once, on first use.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  protected final @NotNull ASTNode myNode;
  protected final @Nullable Wrap myWrap;
  private List<Block> mySubBlocks;

  /**
   * The alignment argument is dropped in this stub and no getAlignment is defined here, while the
   * platform's AbstractBlock keeps the alignment and returns it from getAlignment.
   */
  protected AbstractBlock(@NotNull ASTNode node, @Nullable Wrap wrap, @Nullable Alignment alignment) {
    myNode = node;
    myWrap = wrap;
  }

  protected abstract List<Block> buildChildren();

  @Override
  public @NotNull ASTNode getNode() {
    return myNode;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @Override
  public @NotNull List<Block> getSubBlocks() {
    if (mySubBlocks == null) mySubBlocks = buildChildren();
    return mySubBlocks;
  }

  @Override
  public @Nullable Wrap getWrap() {
    return myWrap;
  }

  @Override
  public @Nullable Indent getIndent() {
    return null;
  }
}

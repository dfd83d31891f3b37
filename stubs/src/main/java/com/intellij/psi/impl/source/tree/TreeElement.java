// Stand-in for the host IDE API: the common part of syntax tree nodes (links, offsets, text, validity).
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;

/**
 * Offsets are summed again on each call by walking previous siblings and then parents, unlike
 * IntelliJ, which caches each node's offset in its parent; the results are the same.
 */
public abstract class TreeElement extends UserDataHolderBase implements ASTNode {
  CompositeElement myParent;
  TreeElement myNext;
  TreeElement myPrev;
  /** Set on the top node of a subtree that was taken out of its tree; cleared when it is put into one again. */
  boolean myRemoved;
  private final IElementType myType;

  protected TreeElement(@NotNull IElementType type) {
    myType = type;
  }

  @Override
  public @NotNull IElementType getElementType() {
    return myType;
  }

  @Override
  public CompositeElement getTreeParent() {
    return myParent;
  }

  @Override
  public TreeElement getTreeNext() {
    return myNext;
  }

  @Override
  public TreeElement getTreePrev() {
    return myPrev;
  }

  @Override
  public int getStartOffsetInParent() {
    int offset = 0;
    for (TreeElement e = myPrev; e != null; e = e.myPrev) offset += e.getTextLength();
    return offset;
  }

  @Override
  public int getStartOffset() {
    int offset = 0;
    for (TreeElement e = this; e.myParent != null; e = e.myParent) offset += e.getStartOffsetInParent();
    return offset;
  }

  @Override
  public @NotNull TextRange getTextRange() {
    int start = getStartOffset();
    return new TextRange(start, start + getTextLength());
  }

  @Override
  public @NotNull String getText() {
    StringBuilder sb = new StringBuilder();
    appendText(sb);
    return sb.toString();
  }

  @Override
  public @NotNull CharSequence getChars() {
    return getText();
  }

  @Override
  public boolean textContains(char c) {
    return getText().indexOf(c) >= 0;
  }

  abstract void appendText(StringBuilder sb);

  public @NotNull TreeElement getTreeRoot() {
    TreeElement root = this;
    while (root.myParent != null) root = root.myParent;
    return root;
  }

  public boolean isValid() {
    TreeElement root = getTreeRoot();
    if (root instanceof FileElement fileElement) return fileElement.isAttached();
    return !root.myRemoved;
  }

  @Override
  public <T extends PsiElement> T getPsi(@NotNull Class<T> clazz) {
    return clazz.cast(getPsi());
  }

  @Override
  public abstract @NotNull TreeElement copyElement();

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myType + ")";
  }
}

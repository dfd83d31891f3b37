// Stand-in for the host IDE API: a node of the syntax tree (offsets, text, links to parent/children/siblings, edits).
package com.intellij.lang;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ASTNode extends UserDataHolder {
  ASTNode[] EMPTY_ARRAY = new ASTNode[0];

  @NotNull IElementType getElementType();

  @NotNull String getText();

  @NotNull CharSequence getChars();

  boolean textContains(char c);

  int getStartOffset();

  int getTextLength();

  @NotNull TextRange getTextRange();

  int getStartOffsetInParent();

  @Nullable ASTNode getTreeParent();

  @Nullable ASTNode getFirstChildNode();

  @Nullable ASTNode getLastChildNode();

  @Nullable ASTNode getTreeNext();

  @Nullable ASTNode getTreePrev();

  ASTNode @NotNull [] getChildren(@Nullable TokenSet filter);

  @Nullable ASTNode findChildByType(@NotNull IElementType type);

  @Nullable ASTNode findChildByType(@NotNull TokenSet types);

  @Nullable ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor);

  @Nullable ASTNode findLeafElementAt(int offset);

  void addChild(@NotNull ASTNode child);

  void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore);

  void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore);

  /** Moves the siblings firstChild..firstChildToNotAdd (exclusive) under this node, before anchorBefore. */
  void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore);

  void removeChild(@NotNull ASTNode child);

  void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep);

  void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild);

  void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent);

  @NotNull ASTNode copyElement();

  PsiElement getPsi();

  <T extends PsiElement> T getPsi(@NotNull Class<T> clazz);
}

// Stand-in for the host IDE API: a leaf of the syntax tree, holding the text of one token.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Constructor;

public abstract class LeafElement extends TreeElement {
  private final String myText;

  protected LeafElement(@NotNull IElementType type, @NotNull CharSequence text) {
    super(type);
    myText = text.toString();
  }

  @Override
  public @NotNull String getText() {
    return myText;
  }

  @Override
  void appendText(StringBuilder sb) {
    sb.append(myText);
  }

  @Override
  public int getTextLength() {
    return myText.length();
  }

  @Override
  public ASTNode getFirstChildNode() {
    return null;
  }

  @Override
  public ASTNode getLastChildNode() {
    return null;
  }

  @Override
  public ASTNode @NotNull [] getChildren(@Nullable TokenSet filter) {
    return EMPTY_ARRAY;
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type) {
    return null;
  }

  @Override
  public ASTNode findChildByType(@NotNull TokenSet types) {
    return null;
  }

  @Override
  public ASTNode findChildByType(@NotNull IElementType type, @Nullable ASTNode anchor) {
    return null;
  }

  @Override
  public ASTNode findLeafElementAt(int offset) {
    return offset >= 0 && offset < myText.length() ? this : null;
  }

  /** Puts a leaf of the same kind with the given text in place of this one; returns the new leaf. */
  public @NotNull LeafElement replaceWithText(@NotNull String newText) {
    // The new leaf keeps this leaf's class and gets none of its user data, unlike the IDE, which
    // makes it from the element type through its AST factory and copies the user data over.
    LeafElement leaf = createLeaf(getClass(), getElementType(), newText);
    myParent.replaceChild(this, leaf);
    return leaf;
  }

  @Override
  public @NotNull LeafElement copyElement() {
    return createLeaf(getClass(), getElementType(), myText);
  }

  /** A leaf of the given class: the plain kinds directly, others through their (IElementType, CharSequence) constructor. */
  static LeafElement createLeaf(Class<?> leafClass, IElementType type, CharSequence text) {
    if (leafClass == LeafPsiElement.class) return new LeafPsiElement(type, text);
    if (leafClass == PsiWhiteSpaceImpl.class) return new PsiWhiteSpaceImpl(type, text);
    if (leafClass == PsiCommentImpl.class) return new PsiCommentImpl(type, text);
    try {
      Constructor<?> constructor = leafClass.getDeclaredConstructor(IElementType.class, CharSequence.class);
      constructor.setAccessible(true);
      return (LeafElement)constructor.newInstance(type, text);
    }
    catch (ReflectiveOperationException e) {
      if (PsiWhiteSpace.class.isAssignableFrom(leafClass)) return new PsiWhiteSpaceImpl(type, text);
      if (PsiComment.class.isAssignableFrom(leafClass)) return new PsiCommentImpl(type, text);
      return new LeafPsiElement(type, text);
    }
  }

  @Override
  public void addChild(@NotNull ASTNode child) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void addChild(@NotNull ASTNode child, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void addLeaf(@NotNull IElementType leafType, @NotNull CharSequence leafText, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void addChildren(@NotNull ASTNode firstChild, @Nullable ASTNode firstChildToNotAdd, @Nullable ASTNode anchorBefore) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void removeChild(@NotNull ASTNode child) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void removeRange(@NotNull ASTNode firstNodeToRemove, @Nullable ASTNode firstNodeToKeep) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void replaceChild(@NotNull ASTNode oldChild, @NotNull ASTNode newChild) {
    throw new UnsupportedOperationException("A leaf has no children");
  }

  @Override
  public void replaceAllChildrenToChildrenOf(@NotNull ASTNode anotherParent) {
    throw new UnsupportedOperationException("A leaf has no children");
  }
}

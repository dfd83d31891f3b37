// Stand-in for the host IDE API: the base of PSI elements that wrap an AST node; everything comes from the node,
// with helpers to find children by class or element type.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class ASTDelegatePsiElement extends UserDataHolderBase implements NavigatablePsiElement {
  @Override
  public abstract ASTNode getNode();

  @Override
  public boolean isValid() {
    return getNode() instanceof TreeElement node ? node.isValid() : getContainingFile() != null;
  }

  protected <T> @Nullable T findChildByClass(@NotNull Class<T> aClass) {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  protected <T> @NotNull T findNotNullChildByClass(@NotNull Class<T> aClass) {
    T child = findChildByClass(aClass);
    if (child == null) throw new IllegalStateException("No " + aClass.getSimpleName() + " child in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T> T @NotNull [] findChildrenByClass(@NotNull Class<T> aClass) {
    List<T> result = new ArrayList<>();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> @Nullable T findChildByType(@NotNull IElementType type) {
    ASTNode child = getNode().findChildByType(type);
    return child == null ? null : (T)child.getPsi();
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> @Nullable T findChildByType(@NotNull TokenSet types) {
    ASTNode child = getNode().findChildByType(types);
    return child == null ? null : (T)child.getPsi();
  }

  protected <T extends PsiElement> @NotNull T findNotNullChildByType(@NotNull IElementType type) {
    T child = findChildByType(type);
    if (child == null) throw new IllegalStateException("No " + type + " child in " + this);
    return child;
  }

  protected <T extends PsiElement> @NotNull T findNotNullChildByType(@NotNull TokenSet types) {
    T child = findChildByType(types);
    if (child == null) throw new IllegalStateException("No " + types + " child in " + this);
    return child;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> @NotNull List<T> findChildrenByType(@NotNull IElementType type) {
    List<T> result = new ArrayList<>();
    for (ASTNode child : getNode().getChildren(TokenSet.create(type))) result.add((T)child.getPsi());
    return result;
  }

  @SuppressWarnings("unchecked")
  protected <T extends PsiElement> @NotNull List<T> findChildrenByType(@NotNull TokenSet types) {
    List<T> result = new ArrayList<>();
    for (ASTNode child : getNode().getChildren(types)) result.add((T)child.getPsi());
    return result;
  }
}

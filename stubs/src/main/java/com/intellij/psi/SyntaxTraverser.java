// Stand-in for the host IDE API: iterates a PSI subtree in document order (the root first), without recursion.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SyntaxTraverser<T> implements Iterable<T> {
  private final PsiElement myRoot;

  private SyntaxTraverser(@Nullable PsiElement root) {
    myRoot = root;
  }

  public static @NotNull SyntaxTraverser<PsiElement> psiTraverser(@Nullable PsiElement root) {
    return new SyntaxTraverser<>(root);
  }

  @Override
  @SuppressWarnings("unchecked")
  public @NotNull Iterator<T> iterator() {
    return new Iterator<>() {
      private PsiElement myNext = myRoot;

      @Override
      public boolean hasNext() {
        return myNext != null;
      }

      @Override
      public T next() {
        if (myNext == null) throw new NoSuchElementException();
        PsiElement current = myNext;
        PsiElement next = current.getFirstChild();
        for (PsiElement e = current; next == null && e != myRoot; e = e.getParent()) next = e.getNextSibling();
        myNext = next;
        return (T)current;
      }
    };
  }
}

// Stand-in for the host IDE API: changes the "value" part of an element's text (used by renames and injections).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ElementManipulator<T extends PsiElement> {
  /** Replaces the text of range (relative to element) with newContent; returns the changed element. */
  @Nullable T handleContentChange(@NotNull T element, @NotNull TextRange range, String newContent);

  @Nullable T handleContentChange(@NotNull T element, String newContent);

  /** The range of the element's value, relative to the element. */
  @NotNull TextRange getRangeInElement(@NotNull T element);
}

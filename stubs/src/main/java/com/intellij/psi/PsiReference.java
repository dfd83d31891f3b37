// Stand-in for the host IDE API: a reference from a range of an element to the element(s) it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  @NotNull PsiElement getElement();

  /** The range of the reference text, relative to the start of getElement(). */
  @NotNull TextRange getRangeInElement();

  @Nullable PsiElement resolve();

  @NotNull String getCanonicalText();

  PsiElement handleElementRename(@NotNull String newElementName);

  PsiElement bindToElement(@NotNull PsiElement element);

  boolean isReferenceTo(@NotNull PsiElement element);

  default Object @NotNull [] getVariants() {
    return new Object[0];
  }

  boolean isSoft();

  /** The range of the reference text in the file. */
  default @NotNull TextRange getAbsoluteRange() {
    return getRangeInElement().shiftRight(getElement().getTextRange().getStartOffset());
  }
}

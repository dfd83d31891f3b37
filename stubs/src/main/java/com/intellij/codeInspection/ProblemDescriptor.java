// Stand-in for the host IDE API: one problem an inspection found: element, range in it, message, type, fixes.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ProblemDescriptor {
  private final PsiElement myElement;
  private final TextRange myRangeInElement;
  private final String myDescription;
  private final ProblemHighlightType myHighlightType;
  private final LocalQuickFix[] myFixes;

  public ProblemDescriptor(@NotNull PsiElement element, @Nullable TextRange rangeInElement, @NotNull String description,
                           @NotNull ProblemHighlightType highlightType, LocalQuickFix @NotNull [] fixes) {
    myElement = element;
    myRangeInElement = rangeInElement;
    myDescription = description;
    myHighlightType = highlightType;
    myFixes = fixes;
  }

  public @NotNull PsiElement getPsiElement() {
    return myElement;
  }

  /** The range in the file: the range in the element, or the whole element. */
  public @NotNull TextRange getTextRange() {
    TextRange range = myElement.getTextRange();
    return myRangeInElement == null ? range : myRangeInElement.shiftRight(range.getStartOffset());
  }

  public @NotNull String getDescriptionTemplate() {
    return myDescription;
  }

  public @NotNull ProblemHighlightType getHighlightType() {
    return myHighlightType;
  }

  public LocalQuickFix @NotNull [] getFixes() {
    return myFixes;
  }
}

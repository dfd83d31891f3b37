// Stand-in for the host IDE API: makes problem descriptors.
package com.intellij.codeInspection;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public final class InspectionManager {
  public static final InspectionManager INSTANCE = new InspectionManager();

  private InspectionManager() { }

  public @NotNull ProblemDescriptor createProblemDescriptor(@NotNull PsiElement element, @NotNull TextRange rangeInElement,
                                                            @NotNull String description, @NotNull ProblemHighlightType highlightType,
                                                            boolean onTheFly, LocalQuickFix @NotNull ... fixes) {
    // The onTheFly flag is dropped here, though the IDE's descriptor keeps it. The range stays
    // relative to the element.
    return new ProblemDescriptor(element, rangeInElement, description, highlightType, fixes);
  }
}

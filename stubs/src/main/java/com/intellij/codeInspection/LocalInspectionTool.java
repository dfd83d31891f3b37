// Stand-in for the host IDE API: an inspection run on one file; the launcher's highlighting pass builds its
// visitor and visits every element of the file.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;
import org.jetbrains.annotations.NotNull;

public abstract class LocalInspectionTool {
  public abstract @NotNull PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly);
}

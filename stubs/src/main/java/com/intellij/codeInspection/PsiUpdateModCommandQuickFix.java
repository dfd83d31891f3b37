// Stand-in for the host IDE API: a quick fix that edits the PSI around the problem's element. The stand-in
// edits the real file (no preview copy); the caller runs it inside a write action.
package com.intellij.codeInspection;

import com.intellij.modcommand.ModPsiUpdater;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public abstract class PsiUpdateModCommandQuickFix implements LocalQuickFix {
  protected abstract void applyFix(@NotNull Project project, @NotNull PsiElement element, @NotNull ModPsiUpdater updater);

  @Override
  public final void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    applyFix(project, descriptor.getPsiElement(), offset -> { });
  }
}

// Stand-in for the host IDE API: counts PSI changes in a project, in all files and per language.
package com.intellij.psi.util;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NotNull;

public interface PsiModificationTracker extends ModificationTracker {
  static @NotNull PsiModificationTracker getInstance(@NotNull Project project) {
    return PsiManager.getInstance(project).getModificationTracker();
  }

  /** Counts the changes of PSI in files of the given language. */
  @NotNull ModificationTracker forLanguage(@NotNull Language language);
}

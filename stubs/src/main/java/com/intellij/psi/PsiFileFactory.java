// Stand-in for the host IDE API: makes non-physical PSI files from text.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.PsiFileFactoryImpl;
import org.jetbrains.annotations.NotNull;

public abstract class PsiFileFactory {
  /**
   * Builds a new factory on every call, while the platform returns the project's single service.
   */
  public static @NotNull PsiFileFactory getInstance(@NotNull Project project) {
    return new PsiFileFactoryImpl(PsiManager.getInstance(project));
  }

  public abstract PsiFile createFileFromText(@NotNull String name, @NotNull Language language, @NotNull CharSequence text);

  public abstract PsiFile createFileFromText(@NotNull String name, @NotNull FileType fileType, @NotNull CharSequence text);
}

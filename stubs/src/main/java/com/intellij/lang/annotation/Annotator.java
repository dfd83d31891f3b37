// Stand-in for the host IDE API: an annotator, called for every PSI element of a file by the
// launcher's `highlight` command.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface Annotator {
  void annotate(@NotNull PsiElement element, @NotNull AnnotationHolder holder);
}

// Stand-in for the host IDE API: a pointer to a PSI element that survives reparses of its file.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SmartPsiElementPointer<E extends PsiElement> {
  @Nullable E getElement();

  /** The element, or null once it is gone; the same as {@link #getElement()}. */
  default @Nullable E dereference() {
    return getElement();
  }

  @Nullable PsiFile getContainingFile();

  @NotNull Project getProject();

  VirtualFile getVirtualFile();
}

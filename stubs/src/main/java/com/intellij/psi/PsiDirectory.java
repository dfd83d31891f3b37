// Stand-in for the host IDE API: the PSI of a directory.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiDirectory extends PsiElement {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  @NotNull VirtualFile getVirtualFile();

  @NotNull String getName();

  @Nullable PsiDirectory getParentDirectory();

  @Nullable PsiFile findFile(@NotNull String name);
}

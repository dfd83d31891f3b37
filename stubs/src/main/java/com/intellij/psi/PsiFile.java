// Stand-in for the host IDE API: the PSI of a whole file.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PsiFile extends PsiElement {
  PsiFile[] EMPTY_ARRAY = new PsiFile[0];

  VirtualFile getVirtualFile();

  @Nullable PsiDirectory getContainingDirectory();

  /** The file this one was copied from, or this file. */
  @NotNull PsiFile getOriginalFile();

  @NotNull FileViewProvider getViewProvider();

  @NotNull FileType getFileType();

  @NotNull String getName();

  long getModificationStamp();
}

// Stand-in for the host IDE API: the file an indexer reads.
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface FileContent {
  @NotNull VirtualFile getFile();

  @NotNull CharSequence getContentAsText();

  @NotNull PsiFile getPsiFile();

  @NotNull Project getProject();
}

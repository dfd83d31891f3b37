// Stand-in for the host IDE API: ties a virtual file to its document and the PSI file of its language.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;
import java.util.Set;

public interface FileViewProvider {
  @NotNull PsiManager getManager();

  @NotNull VirtualFile getVirtualFile();

  @Nullable Document getDocument();

  @NotNull CharSequence getContents();

  @NotNull Language getBaseLanguage();

  @NotNull Set<Language> getLanguages();

  @Nullable PsiFile getPsi(@NotNull Language target);

  @NotNull List<PsiFile> getAllFiles();

  /** Whether the files are "physical": found through PsiManager, not made from text. */
  boolean isEventSystemEnabled();

  boolean isPhysical();

  @NotNull FileType getFileType();
}

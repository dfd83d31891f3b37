// Stand-in for the host IDE API: the PSI of a file whose language has no parser: one plain-text leaf.
package com.intellij.psi.impl.source;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.psi.FileViewProvider;
import org.jetbrains.annotations.NotNull;

public class PsiPlainTextFileImpl extends PsiFileImpl {
  public PsiPlainTextFileImpl(@NotNull FileViewProvider viewProvider) {
    super(viewProvider, viewProvider.getBaseLanguage());
  }

  @Override
  public @NotNull FileType getFileType() {
    return getViewProvider().getVirtualFile().getFileType();
  }
}

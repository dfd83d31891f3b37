// Stand-in for the host IDE API: data computed from a PSI file and kept until the file changes.
package com.intellij.util.gist;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public interface PsiFileGist<Data> {
  Data getFileData(@NotNull PsiFile file);
}

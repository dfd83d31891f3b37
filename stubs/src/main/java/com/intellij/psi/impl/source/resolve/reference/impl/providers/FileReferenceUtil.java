// Stand-in for the host IDE API: the file an element's file-path references lead to.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileReferenceUtil {
  private FileReferenceUtil() {
  }

  /** The file the element's last resolving reference points to, or null. */
  public static @Nullable PsiFile findFile(@NotNull PsiElement element) {
    PsiReference[] references = element.getReferences();
    for (int i = references.length - 1; i >= 0; i--) {
      if (references[i].resolve() instanceof PsiFile file) return file;
    }
    return null;
  }
}

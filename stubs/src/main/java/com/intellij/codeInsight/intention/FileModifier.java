// Stand-in for the host IDE API: an action that may change files; says what the preview runs on and which
// element must be made writable first.
package com.intellij.codeInsight.intention;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileModifier {
  /** True when the host runs the action inside a write action. */
  default boolean startInWriteAction() {
    return true;
  }

  default @Nullable FileModifier getFileModifierForPreview(@NotNull PsiFile target) {
    return null;
  }

  default @Nullable PsiElement getElementToMakeWritable(@NotNull PsiFile currentFile) {
    return currentFile;
  }
}

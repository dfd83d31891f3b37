// Stand-in for the host IDE API: the file and offset a live template would be used at.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class TemplateActionContext {
  private final PsiFile myFile;
  private final int myStartOffset;

  private TemplateActionContext(@NotNull PsiFile file, int startOffset) {
    myFile = file;
    myStartOffset = startOffset;
  }

  public static @NotNull TemplateActionContext expanding(@NotNull PsiFile file, int offset) {
    return new TemplateActionContext(file, offset);
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }
}

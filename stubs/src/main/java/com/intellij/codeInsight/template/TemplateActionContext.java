// Stand-in for the host IDE API: the file and range a live template would be used at.
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public final class TemplateActionContext {
  private final PsiFile myFile;
  private final int myStartOffset;
  private final int myEndOffset;

  private TemplateActionContext(@NotNull PsiFile file, int startOffset, int endOffset) {
    myFile = file;
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public static @NotNull TemplateActionContext expanding(@NotNull PsiFile file, int offset) {
    return new TemplateActionContext(file, offset, offset);
  }

  public @NotNull PsiFile getFile() {
    return myFile;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }
}

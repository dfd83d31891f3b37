// Stand-in for the host IDE API: makes the formatting model of a file from its root block.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public final class FormattingModelProvider {
  private FormattingModelProvider() { }

  public static @NotNull FormattingModel createFormattingModelForPsiFile(@NotNull PsiFile file, @NotNull Block rootBlock,
                                                                        @NotNull CodeStyleSettings settings) {
    return new FormattingModel(file, rootBlock);
  }
}

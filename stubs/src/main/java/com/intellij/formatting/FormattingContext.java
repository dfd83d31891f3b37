// Stand-in for the host IDE API: what a formatting model is made for: the file and the code style settings.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import org.jetbrains.annotations.NotNull;

public record FormattingContext(@NotNull PsiFile containingFile, @NotNull CodeStyleSettings codeStyleSettings) {
  public @NotNull PsiFile getContainingFile() {
    return containingFile;
  }

  public @NotNull CodeStyleSettings getCodeStyleSettings() {
    return codeStyleSettings;
  }
}

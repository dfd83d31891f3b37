// Stand-in for the host IDE API: the blocks of a file the formatter works on.
package com.intellij.formatting;

import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;

public record FormattingModel(@NotNull PsiFile file, @NotNull Block rootBlock) {
}

// Stand-in for the host IDE API: a piece of the tree the parser marked as an error.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiErrorElement extends PsiElement {
  @NotNull String getErrorDescription();
}

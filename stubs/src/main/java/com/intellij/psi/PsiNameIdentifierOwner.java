// Stand-in for the host IDE API: a named element whose name is written in a child element.
package com.intellij.psi;

import org.jetbrains.annotations.Nullable;

public interface PsiNameIdentifierOwner extends PsiNamedElement {
  @Nullable PsiElement getNameIdentifier();

  @Override
  default int getTextOffset() {
    PsiElement identifier = getNameIdentifier();
    return identifier != null ? identifier.getTextOffset() : getNode().getStartOffset();
  }
}

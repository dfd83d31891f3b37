// Stand-in for the host IDE API: the starting points of PSI patterns.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class PlatformPatterns {
  private PlatformPatterns() { }

  public static PsiElementPattern<PsiElement> psiElement() {
    return psiElement(PsiElement.class);
  }

  public static <T extends PsiElement> PsiElementPattern<T> psiElement(Class<T> aClass) {
    return new PsiElementPattern<>(aClass::isInstance);
  }

  public static PsiElementPattern<PsiFile> psiFile() {
    return psiElement(PsiFile.class);
  }
}

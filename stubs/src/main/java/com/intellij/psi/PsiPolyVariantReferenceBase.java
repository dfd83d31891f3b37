// Stand-in for the host IDE API: the base of references with several targets.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;

public abstract class PsiPolyVariantReferenceBase<T extends PsiElement> extends PsiReferenceBase.Poly<T> {
  public PsiPolyVariantReferenceBase(@NotNull T element) {
    super(element);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, boolean soft) {
    super(element, soft);
  }

  public PsiPolyVariantReferenceBase(@NotNull T element, TextRange rangeInElement, boolean soft) {
    super(element, rangeInElement, soft);
  }
}

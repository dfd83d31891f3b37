// Stand-in for the host IDE API: registers reference providers for elements of a language
// (the descriptor's <psi.referenceContributor>); the launcher asks them for the references of an element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public abstract class PsiReferenceContributor {
  public abstract void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar);
}

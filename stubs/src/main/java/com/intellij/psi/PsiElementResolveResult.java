// Stand-in for the host IDE API: a resolve result that holds an element.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

/**
 * Results are compared by identity here because this stub has no equals or hashCode; the platform
 * class overrides both to compare the held element.
 */
public class PsiElementResolveResult implements ResolveResult {
  private final PsiElement myElement;
  private final boolean myValidResult;

  public PsiElementResolveResult(@NotNull PsiElement element) {
    this(element, true);
  }

  public PsiElementResolveResult(@NotNull PsiElement element, boolean validResult) {
    myElement = element;
    myValidResult = validResult;
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public boolean isValidResult() {
    return myValidResult;
  }

  public static ResolveResult @NotNull [] createResults(@NotNull Collection<? extends PsiElement> elements) {
    return elements.stream().map(PsiElementResolveResult::new).toArray(ResolveResult[]::new);
  }

  public static ResolveResult @NotNull [] createResults(PsiElement @NotNull ... elements) {
    return createResults(java.util.Arrays.asList(elements));
  }

  @Override
  public String toString() {
    return "PsiElementResolveResult(" + myElement + ")";
  }
}

// Stand-in for the host IDE API: keeps the reference providers a contributor registered, each with the
// pattern of the elements it serves.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PsiReferenceRegistrar {
  private final List<Map.Entry<ElementPattern<? extends PsiElement>, PsiReferenceProvider>> myProviders = new ArrayList<>();

  public void registerReferenceProvider(@NotNull ElementPattern<? extends PsiElement> pattern, @NotNull PsiReferenceProvider provider) {
    myProviders.add(Map.entry(pattern, provider));
  }

  /** The references of the providers whose pattern accepts [element]. */
  public @NotNull List<PsiReference> getReferences(@NotNull PsiElement element) {
    List<PsiReference> result = new ArrayList<>();
    for (Map.Entry<ElementPattern<? extends PsiElement>, PsiReferenceProvider> entry : myProviders) {
      if (entry.getKey().accepts(element)) result.addAll(List.of(entry.getValue().getReferencesByElement(element, new ProcessingContext())));
    }
    return result;
  }
}

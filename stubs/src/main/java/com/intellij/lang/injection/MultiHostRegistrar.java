// Stand-in for the host IDE API: takes the ranges of injection hosts where a language is injected.
package com.intellij.lang.injection;

import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiLanguageInjectionHost;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface MultiHostRegistrar {
  /** Starts an injection of [language]; places are added to it until doneInjecting. */
  @NotNull MultiHostRegistrar startInjecting(@NotNull Language language);

  /** Starts an injection of [language], whose text is read as a file with the [extension]. */
  @NotNull MultiHostRegistrar startInjecting(@NotNull Language language, @Nullable String extension);

  @NotNull MultiHostRegistrar addPlace(@Nullable String prefix, @Nullable String suffix, @NotNull PsiLanguageInjectionHost host,
                                       @NotNull TextRange rangeInsideHost);

  void doneInjecting();
}

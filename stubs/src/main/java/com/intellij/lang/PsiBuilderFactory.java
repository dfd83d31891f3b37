// Stand-in for the host IDE API: makes PsiBuilders.
package com.intellij.lang;

import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.lexer.Lexer;
import org.jetbrains.annotations.NotNull;

public class PsiBuilderFactory {
  private static final PsiBuilderFactory ourInstance = new PsiBuilderFactory();

  public static @NotNull PsiBuilderFactory getInstance() {
    return ourInstance;
  }

  public @NotNull PsiBuilder createBuilder(@NotNull ParserDefinition parserDefinition, @NotNull Lexer lexer, @NotNull CharSequence text) {
    return new PsiBuilderImpl(parserDefinition, lexer, text);
  }
}

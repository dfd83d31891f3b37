// Stand-in for the host IDE API: the parser definition of each language
// (the descriptor's <lang.parserDefinition language="ID" implementationClass="..."/> calls register).
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LanguageParserDefinitions {
  public static final LanguageParserDefinitions INSTANCE = new LanguageParserDefinitions();

  private final Map<String, ParserDefinition> myDefinitions = new ConcurrentHashMap<>();

  private LanguageParserDefinitions() {
  }

  public void register(@NotNull String languageId, @NotNull ParserDefinition definition) {
    myDefinitions.put(languageId, definition);
  }

  public @Nullable ParserDefinition forLanguage(@NotNull Language language) {
    return myDefinitions.get(language.getID());
  }
}

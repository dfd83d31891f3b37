// Stand-in for the host IDE API: a language, known by its id; every created language is registered for findLanguageByID.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();

  /** The language of tokens and elements that belong to no language (white space, errors). */
  public static final Language ANY = new Language("") { };

  private final String myID;

  protected Language(@NotNull String id) {
    myID = id;
    ourRegistry.putIfAbsent(id, this);
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}

// Stand-in for the host IDE API: a language, known by its id and its MIME types; every created language is registered
// for findLanguageByID and findInstancesByMimeType.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourRegistry = new ConcurrentHashMap<>();

  /** The language of tokens and elements that belong to no language (white space, errors). */
  public static final Language ANY = new Language("") { };

  private final String myID;
  private final String[] myMimeTypes;

  protected Language(@NotNull String id, @NotNull String @NotNull ... mimeTypes) {
    myID = id;
    myMimeTypes = mimeTypes;
    ourRegistry.putIfAbsent(id, this);
  }

  public @NotNull String getID() {
    return myID;
  }

  public @NotNull String getDisplayName() {
    return myID;
  }

  /** The languages that declare [mimeType]. */
  public static @NotNull Collection<Language> findInstancesByMimeType(@Nullable String mimeType) {
    List<Language> result = new ArrayList<>();
    for (Language language : ourRegistry.values()) {
      if (mimeType != null && Arrays.asList(language.myMimeTypes).contains(mimeType)) result.add(language);
    }
    return result;
  }

  public static @Nullable Language findLanguageByID(@Nullable String id) {
    return id == null ? null : ourRegistry.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}

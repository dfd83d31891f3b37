// Stand-in for the host IDE API: the name of a text style, optionally falling back to another.
package com.intellij.openapi.editor.colors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Keys are interned by name, so a repeated create call returns the first key made for that name
 * and ignores any new fallbackKey.
 */
public final class TextAttributesKey {
  private static final ConcurrentHashMap<String, TextAttributesKey> KEYS = new ConcurrentHashMap<>();

  private final String myExternalName;
  private final TextAttributesKey myFallbackKey;

  private TextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackKey) {
    myExternalName = externalName;
    myFallbackKey = fallbackKey;
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, null));
  }

  public static @NotNull TextAttributesKey createTextAttributesKey(@NotNull String externalName, @Nullable TextAttributesKey fallbackKey) {
    return KEYS.computeIfAbsent(externalName, name -> new TextAttributesKey(name, fallbackKey));
  }

  public @NotNull String getExternalName() {
    return myExternalName;
  }

  public @Nullable TextAttributesKey getFallbackAttributeKey() {
    return myFallbackKey;
  }

  @Override
  public String toString() {
    return myExternalName;
  }
}

// Stand-in for the host IDE API: the name of a file-based index.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ConcurrentHashMap;

public final class ID<K, V> {
  private static final ConcurrentHashMap<String, ID<?, ?>> IDS = new ConcurrentHashMap<>();
  private final String myName;

  private ID(String name) {
    myName = name;
  }

  @SuppressWarnings("unchecked")
  public static <K, V> @NotNull ID<K, V> create(@NotNull String name) {
    return (ID<K, V>)IDS.computeIfAbsent(name, ID::new);
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public String toString() {
    return myName;
  }
}

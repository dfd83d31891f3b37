// Stand-in for the host IDE API: maps a file to its index entries.
package com.intellij.util.indexing;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

@FunctionalInterface
public interface DataIndexer<Key, Value, Data> {
  @NotNull Map<Key, Value> map(@NotNull Data inputData);
}

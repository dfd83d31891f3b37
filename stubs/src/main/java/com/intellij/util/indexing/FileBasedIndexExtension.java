// Stand-in for the host IDE API: a file-based index (`fileBasedIndex` extension).
package com.intellij.util.indexing;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public abstract class FileBasedIndexExtension<K, V> {
  public abstract @NotNull ID<K, V> getName();

  public abstract @NotNull DataIndexer<K, V, FileContent> getIndexer();

  /** Which files the index reads. */
  public abstract boolean acceptInput(@NotNull VirtualFile file);

  public abstract int getVersion();
}

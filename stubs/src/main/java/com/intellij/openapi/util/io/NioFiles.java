// Stand-in for the host IDE API: file helpers over java.nio paths.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

public final class NioFiles {
  private NioFiles() { }

  /** Takes the write permission away from [path] (or gives it back). */
  public static void setReadOnly(@NotNull Path path, boolean readOnly) throws IOException {
    if (!path.toFile().setWritable(!readOnly)) throw new IOException("Cannot change the write permission of " + path);
  }

  /** Deletes [path] with everything under it; nothing happens when it does not exist. */
  public static void deleteRecursively(@NotNull Path path) throws IOException {
    if (!Files.exists(path)) return;
    try (Stream<Path> paths = Files.walk(path)) {
      for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
    }
  }
}

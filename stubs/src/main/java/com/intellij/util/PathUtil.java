// Stand-in for the host IDE API: path-string helpers.
package com.intellij.util;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathUtil {
  private PathUtil() { }

  /** The path with this system's separator. */
  public static @NotNull String toSystemDependentName(@NotNull String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  /** `name.extension`, or the name alone for an empty extension. */
  public static @NotNull String makeFileName(@NotNull String name, @Nullable String extension) {
    return extension == null || extension.isEmpty() ? name : name + "." + extension;
  }

  /** The extension of a file name without the dot; null when it has none. */
  public static @Nullable String getFileExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }
}

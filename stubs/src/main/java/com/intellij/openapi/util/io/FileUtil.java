// Stand-in for the host IDE API: file helpers the plug-in calls.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class FileUtil {
  private FileUtil() { }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new java.io.File(path).isAbsolute();
  }
}

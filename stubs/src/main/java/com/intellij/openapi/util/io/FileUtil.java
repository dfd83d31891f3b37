// Stand-in for the host IDE API: file helpers the plug-in calls.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FileUtil {
  private FileUtil() { }

  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static boolean isAbsolute(@NotNull String path) {
    return new java.io.File(path).isAbsolute();
  }

  /** A new empty file in the system temp directory, named prefix + random digits + suffix. */
  public static @NotNull java.io.File createTempFile(@NotNull String prefix, @Nullable String suffix) throws java.io.IOException {
    return java.io.File.createTempFile(prefix, suffix);
  }

  /** A new empty directory in the system temp directory, named prefix + random digits (the suffix is not used). */
  public static @NotNull java.io.File createTempDirectory(@NotNull String prefix, @Nullable String suffix) throws java.io.IOException {
    return java.nio.file.Files.createTempDirectory(prefix).toFile();
  }

  public static void writeToFile(@NotNull java.io.File file, @NotNull String text) throws java.io.IOException {
    java.nio.file.Files.writeString(file.toPath(), text);
  }

  public static @NotNull String loadFile(@NotNull java.io.File file) throws java.io.IOException {
    return java.nio.file.Files.readString(file.toPath());
  }
}

// Stand-in for the host IDE API: file-name helpers.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class FileUtilRt {
  private FileUtilRt() { }

  /** The name without its last extension: "body.json" gives "body". */
  public static @NotNull String getNameWithoutExtension(@NotNull String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }
}

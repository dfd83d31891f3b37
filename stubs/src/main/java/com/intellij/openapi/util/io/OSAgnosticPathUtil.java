// Stand-in for the host IDE API: path checks that accept both Unix and Windows forms.
package com.intellij.openapi.util.io;

import org.jetbrains.annotations.NotNull;

public final class OSAgnosticPathUtil {
  private OSAgnosticPathUtil() { }

  /** "/a", "\\a", "C:/a" and "C:\\a" are absolute. */
  public static boolean isAbsolute(@NotNull String path) {
    if (path.startsWith("/") || path.startsWith("\\")) return true;
    return path.length() >= 3 && Character.isLetter(path.charAt(0)) && path.charAt(1) == ':' &&
           (path.charAt(2) == '/' || path.charAt(2) == '\\');
  }
}

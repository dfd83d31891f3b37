// Stand-in for the host IDE API: URL helpers (scheme check, percent-decoding).
package com.intellij.util.io;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

public final class URLUtil {
  public static final String SCHEME_SEPARATOR = "://";
  public static final String FILE_PROTOCOL = "file";
  public static final String JAR_PROTOCOL = "jar";

  private URLUtil() {
  }

  /**
   * True when the text starts with `scheme://`.
   */
  public static boolean containsScheme(@NotNull String url) {
    int index = url.indexOf(SCHEME_SEPARATOR);
    if (index <= 0) return false;
    for (int i = 0; i < index; i++) {
      char c = url.charAt(i);
      if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.')) return false;
    }
    return true;
  }

  public static @NotNull String decode(@NotNull String string) {
    try {
      return URLDecoder.decode(string, StandardCharsets.UTF_8);
    }
    catch (IllegalArgumentException e) {
      return string;
    }
  }
}

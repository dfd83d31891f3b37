// Stand-in for the host IDE API: the line separators and the system's own.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

public enum LineSeparator {
  LF("\n"), CRLF("\r\n"), CR("\r");

  private final String mySeparator;

  LineSeparator(String separator) {
    mySeparator = separator;
  }

  public @NotNull String getSeparatorString() {
    return mySeparator;
  }

  public static @NotNull LineSeparator getSystemLineSeparator() {
    String separator = System.lineSeparator();
    return separator.equals("\r\n") ? CRLF : separator.equals("\r") ? CR : LF;
  }
}

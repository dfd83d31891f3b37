// Stand-in for the host IDE API: severities of highlights, ordered by value.
package com.intellij.lang.annotation;

import org.jetbrains.annotations.NotNull;

/**
 * Without an equals override, two severities with the same name and value are still unequal here,
 * unlike the platform class, which compares both.
 */
public final class HighlightSeverity implements Comparable<HighlightSeverity> {
  public static final HighlightSeverity INFORMATION = new HighlightSeverity("INFORMATION", 10);
  public static final HighlightSeverity WEAK_WARNING = new HighlightSeverity("WEAK_WARNING", 200);
  public static final HighlightSeverity WARNING = new HighlightSeverity("WARNING", 300);
  public static final HighlightSeverity ERROR = new HighlightSeverity("ERROR", 400);

  private final String myName;
  private final int myVal;

  public HighlightSeverity(@NotNull String name, int val) {
    myName = name;
    myVal = val;
  }

  public @NotNull String getName() {
    return myName;
  }

  @Override
  public int compareTo(@NotNull HighlightSeverity o) {
    return Integer.compare(myVal, o.myVal);
  }

  @Override
  public String toString() {
    return myName;
  }
}

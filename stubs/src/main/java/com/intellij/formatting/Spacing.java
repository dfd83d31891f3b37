// Stand-in for the host IDE API: the whitespace between two blocks: a number of spaces, or line feeds, and whether line
// breaks already there are kept.
package com.intellij.formatting;

public final class Spacing {
  final int minSpaces;
  final int minLineFeeds;
  final boolean keepLineBreaks;

  private Spacing(int minSpaces, int minLineFeeds, boolean keepLineBreaks) {
    this.minSpaces = minSpaces;
    this.minLineFeeds = minLineFeeds;
    this.keepLineBreaks = keepLineBreaks;
  }

  public static Spacing createSpacing(int minSpaces, int maxSpaces, int minLineFeeds, boolean keepLineBreaks, int keepBlankLines) {
    return new Spacing(minSpaces, minLineFeeds, keepLineBreaks);
  }

  /** The whitespace that replaces [old] between two blocks. */
  public String whitespace(String old) {
    if (keepLineBreaks && old.contains("\n")) return old;
    return minLineFeeds > 0 ? "\n".repeat(minLineFeeds) : " ".repeat(minSpaces);
  }
}

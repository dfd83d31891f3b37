// Stand-in for the host IDE API: the indent of a block put on a new line: none, or a continuation (four spaces).
package com.intellij.formatting;

public final class Indent {
  private static final Indent NONE = new Indent(0);
  private static final Indent CONTINUATION = new Indent(4);

  private final int spaces;

  private Indent(int spaces) {
    this.spaces = spaces;
  }

  public int spaces() {
    return spaces;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getContinuationIndent() {
    return CONTINUATION;
  }
}

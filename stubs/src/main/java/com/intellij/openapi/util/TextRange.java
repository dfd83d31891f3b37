// Stand-in for the host IDE API: an immutable range [start, end) of offsets in a text, with the usual helpers.
package com.intellij.openapi.util;

import org.jetbrains.annotations.NotNull;

public class TextRange implements Segment {
  public static final TextRange EMPTY_RANGE = new TextRange(0, 0);

  private final int myStart;
  private final int myEnd;

  public TextRange(int startOffset, int endOffset) {
    if (startOffset > endOffset || startOffset < 0) {
      throw new IllegalArgumentException("Invalid range: (" + startOffset + "," + endOffset + ")");
    }
    myStart = startOffset;
    myEnd = endOffset;
  }

  public static @NotNull TextRange create(int startOffset, int endOffset) {
    return new TextRange(startOffset, endOffset);
  }

  public static @NotNull TextRange from(int offset, int length) {
    return new TextRange(offset, offset + length);
  }

  @Override
  public int getStartOffset() {
    return myStart;
  }

  @Override
  public int getEndOffset() {
    return myEnd;
  }

  public int getLength() {
    return myEnd - myStart;
  }

  public boolean isEmpty() {
    return myStart >= myEnd;
  }

  public boolean contains(int offset) {
    return myStart <= offset && offset < myEnd;
  }

  public boolean contains(@NotNull TextRange range) {
    return myStart <= range.getStartOffset() && range.getEndOffset() <= myEnd;
  }

  public boolean containsOffset(int offset) {
    return myStart <= offset && offset <= myEnd;
  }

  public boolean containsRange(int start, int end) {
    return myStart <= start && end <= myEnd;
  }

  public boolean intersects(@NotNull TextRange range) {
    return intersects(range.getStartOffset(), range.getEndOffset());
  }

  public boolean intersects(int start, int end) {
    return Math.max(myStart, start) <= Math.min(myEnd, end);
  }

  public @NotNull String substring(@NotNull String str) {
    return str.substring(myStart, myEnd);
  }

  public @NotNull CharSequence subSequence(@NotNull CharSequence str) {
    return str.subSequence(myStart, myEnd);
  }

  public @NotNull TextRange shiftRight(int delta) {
    return delta == 0 ? this : new TextRange(myStart + delta, myEnd + delta);
  }

  public @NotNull TextRange shiftLeft(int delta) {
    return shiftRight(-delta);
  }

  public @NotNull TextRange grown(int lengthDelta) {
    return new TextRange(myStart, myEnd + lengthDelta);
  }

  /**
   * Unlike the real TextRange, which rejects a sub-range longer than this range, this stub checks
   * nothing: (10,15).cutOut((2,8)) gives (12,18), which ends past 15.
   */
  public @NotNull TextRange cutOut(@NotNull TextRange subRange) {
    return new TextRange(myStart + subRange.getStartOffset(), myStart + subRange.getEndOffset());
  }

  public @NotNull String replace(@NotNull String original, @NotNull String replacement) {
    return original.substring(0, myStart) + replacement + original.substring(myEnd);
  }

  public @NotNull TextRange union(@NotNull TextRange range) {
    return new TextRange(Math.min(myStart, range.getStartOffset()), Math.max(myEnd, range.getEndOffset()));
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof TextRange r && r.myStart == myStart && r.myEnd == myEnd;
  }

  @Override
  public int hashCode() {
    return myStart + myEnd * 31;
  }

  @Override
  public String toString() {
    return "(" + myStart + "," + myEnd + ")";
  }
}

// Stand-in for the host IDE API: a start/end pair of offsets in a text.
package com.intellij.openapi.util;

public interface Segment {
  int getStartOffset();

  int getEndOffset();
}

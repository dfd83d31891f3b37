// Stand-in for the host IDE API: an alignment of blocks; the stand-in's formatter aligns nothing.
package com.intellij.formatting;

public final class Alignment {
  private Alignment() { }
}

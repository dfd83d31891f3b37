// Stand-in for the host IDE API: the console buffer setting; the stand-in console keeps all output (no cycle buffer).
package com.intellij.execution.impl;

public final class ConsoleBuffer {
  private ConsoleBuffer() {
  }

  public static boolean useCycleBuffer() {
    return false;
  }

  public static int getCycleBufferSize() {
    return 1024 * 1024;
  }
}

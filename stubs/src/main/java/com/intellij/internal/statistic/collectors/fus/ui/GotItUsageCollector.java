// Stand-in for the host IDE API: records how a "got it" tooltip was closed; printed as an `[event]` line.
package com.intellij.internal.statistic.collectors.fus.ui;

import org.jetbrains.annotations.NotNull;

public class GotItUsageCollector {
  private static final GotItUsageCollector INSTANCE = new GotItUsageCollector();

  public static @NotNull GotItUsageCollector getInstance() {
    return INSTANCE;
  }

  public void logClose(@NotNull String id, @NotNull GotItUsageCollectorGroup.CloseType closeType) {
    System.out.println("[event] got.it close {id=" + id + ", type=" + closeType + "}");
  }
}

// Stand-in for the host IDE API: the usage statistics of "got it" tooltips: how they were closed.
package com.intellij.internal.statistic.collectors.fus.ui;

public final class GotItUsageCollectorGroup {
  public enum CloseType { AncestorRemoved }

  private GotItUsageCollectorGroup() { }
}

// Stand-in for the host IDE API: the number of processor cores the application's pools are sized by.
package com.intellij.concurrency;

public final class JobSchedulerImpl {
  private JobSchedulerImpl() {
  }

  public static int getCPUCoresCount() {
    return Runtime.getRuntime().availableProcessors();
  }
}

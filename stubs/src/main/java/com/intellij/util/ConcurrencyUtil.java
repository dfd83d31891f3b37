// Stand-in for the host IDE API: named executors.
package com.intellij.util;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ConcurrencyUtil {
  private ConcurrencyUtil() {
  }

  /** An executor with one daemon thread named [name]. */
  public static @NotNull ExecutorService newSingleThreadExecutor(@NotNull String name) {
    return new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), task -> {
      Thread thread = new Thread(task, name);
      thread.setDaemon(true);
      return thread;
    });
  }
}

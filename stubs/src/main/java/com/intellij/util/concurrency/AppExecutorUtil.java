// Stand-in for the host IDE API: the application's shared executors (a scheduled executor and bounded pools).
package com.intellij.util.concurrency;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.annotations.NotNull;

public final class AppExecutorUtil {
  private static final ScheduledExecutorService SCHEDULED = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread thread = new Thread(r, "AppScheduledExecutor");
    thread.setDaemon(true);
    return thread;
  });

  private AppExecutorUtil() {
  }

  /** The application's pool (the stand-in's pooled threads, see host.HostApplication). */
  public static @NotNull ExecutorService getAppExecutorService() {
    return host.HostApplication.INSTANCE.getPool();
  }

  public static @NotNull ScheduledExecutorService getAppScheduledExecutorService() {
    return SCHEDULED;
  }

  public static @NotNull ExecutorService createBoundedApplicationPoolExecutor(@NotNull String name, int maxThreads) {
    AtomicInteger count = new AtomicInteger();
    // Here it is a separate pool of maxThreads daemon threads named after the name and a counter,
    // which end after a minute idle; in the IDE, the bounded executor runs its tasks on the shared
    // application pool.
    ThreadPoolExecutor executor = new ThreadPoolExecutor(maxThreads, maxThreads, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<>(), r -> {
      Thread thread = new Thread(r, name + " " + count.incrementAndGet());
      thread.setDaemon(true);
      return thread;
    });
    executor.allowCoreThreadTimeOut(true);
    return executor;
  }
}

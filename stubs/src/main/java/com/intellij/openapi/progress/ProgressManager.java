// Stand-in for the host IDE API: runs tasks under a progress indicator; asynchronous ones on the application pool.
package com.intellij.openapi.progress;

import com.intellij.openapi.application.ApplicationManager;
import org.jetbrains.annotations.NotNull;

public class ProgressManager {
  private static final ProgressManager INSTANCE = new ProgressManager();
  private static final ThreadLocal<ProgressIndicator> CURRENT = new ThreadLocal<>();

  public static @NotNull ProgressManager getInstance() {
    return INSTANCE;
  }

  public void runProcessWithProgressAsynchronously(@NotNull Task.Backgroundable task, @NotNull ProgressIndicator indicator) {
    // No progress bar or title is shown here, unlike the IDE; the task just runs on a pool thread.
    ApplicationManager.getApplication().executeOnPooledThread(() -> runProcess(() -> task.run(indicator), indicator));
  }

  public void runProcess(@NotNull Runnable process, @NotNull ProgressIndicator indicator) {
    ProgressIndicator previous = CURRENT.get();
    CURRENT.set(indicator);
    indicator.start();
    try {
      process.run();
    }
    finally {
      indicator.stop();
      CURRENT.set(previous);
    }
  }

  public static void checkCanceled() {
    ProgressIndicator indicator = CURRENT.get();
    if (indicator != null) indicator.checkCanceled();
  }

  public ProgressIndicator getProgressIndicator() {
    return CURRENT.get();
  }
}

// Stand-in for the host IDE API: the progress of a background task, which can be cancelled.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void start();

  void stop();

  boolean isRunning();

  void cancel();

  boolean isCanceled();

  void checkCanceled();
}

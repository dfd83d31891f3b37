// Stand-in for the host IDE API: a progress indicator without UI; it keeps the running and cancelled flags.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator implements ProgressIndicator {
  private volatile boolean myRunning;
  private volatile boolean myCanceled;

  @Override
  public void start() {
    myRunning = true;
    myCanceled = false;
  }

  @Override
  public void stop() {
    myRunning = false;
  }

  @Override
  public boolean isRunning() {
    return myRunning;
  }

  @Override
  public void cancel() {
    myCanceled = true;
  }

  @Override
  public boolean isCanceled() {
    return myCanceled;
  }

  @Override
  public void checkCanceled() {
    if (myCanceled) throw new ProcessCanceledException();
  }
}

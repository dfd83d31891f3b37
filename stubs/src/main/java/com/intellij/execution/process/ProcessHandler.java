// Stand-in for the host IDE API: the handle of a running process. Here it keeps the start, termination and
// exit code; started processes are known to the launcher (host.Runs), which waits until they have ended (waitFor).
// The Stop button (host.Runs.stopAll) marks a process it stops with TERMINATION_REQUESTED.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.Nullable;

public abstract class ProcessHandler extends UserDataHolderBase {
  public static final Key<Boolean> TERMINATION_REQUESTED = Key.create("ProcessHandler.TERMINATION_REQUESTED");

  private final CountDownLatch myTerminated = new CountDownLatch(1);
  private volatile boolean myStartNotified;
  private volatile boolean myTerminating;
  private volatile boolean myTerminatedFlag;
  private volatile Integer myExitCode;

  protected abstract void destroyProcessImpl();

  protected abstract void detachProcessImpl();

  public abstract boolean detachIsDefault();

  public abstract @Nullable OutputStream getProcessInput();

  public void startNotify() {
    myStartNotified = true;
    host.Runs.INSTANCE.started(this);
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public void destroyProcess() {
    if (myTerminating || myTerminatedFlag) return;
    myTerminating = true;
    destroyProcessImpl();
  }

  public void detachProcess() {
    if (myTerminating || myTerminatedFlag) return;
    myTerminating = true;
    detachProcessImpl();
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (myTerminatedFlag) return;
    myExitCode = exitCode;
    myTerminatedFlag = true;
    myTerminated.countDown();
  }

  protected void notifyProcessDetached() {
    notifyProcessTerminated(0);
  }

  public boolean isProcessTerminated() {
    return myTerminatedFlag;
  }

  public boolean isProcessTerminating() {
    return myTerminating && !myTerminatedFlag;
  }

  public @Nullable Integer getExitCode() {
    return myExitCode;
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return false;
    }
  }

  /** Waits until the process has terminated. */
  public boolean waitFor() {
    return waitFor(Long.MAX_VALUE);
  }
}

// Stand-in for the host IDE API: a read action computed on a background executor, whose result is then handed to a
// step on the UI thread (unless it expired). The launcher waits for the submitted ones (host.HostApplication.awaitPending).
package com.intellij.openapi.application;

import org.jetbrains.annotations.NotNull;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class NonBlockingReadAction<T> {
  private final Callable<? extends T> myComputation;
  private BooleanSupplier myExpired = () -> false;
  private Consumer<? super T> myUiStep = result -> { };

  NonBlockingReadAction(@NotNull Callable<? extends T> computation) {
    myComputation = computation;
  }

  /** The stand-in runs one command at a time, so there is nothing to merge. */
  public @NotNull NonBlockingReadAction<T> coalesceBy(Object @NotNull ... equality) {
    return this;
  }

  public @NotNull NonBlockingReadAction<T> expireWhen(@NotNull BooleanSupplier expired) {
    myExpired = expired;
    return this;
  }

  public @NotNull NonBlockingReadAction<T> finishOnUiThread(@NotNull ModalityState modality, @NotNull Consumer<? super T> uiThreadAction) {
    myUiStep = uiThreadAction;
    return this;
  }

  public void submit(@NotNull Executor backgroundThreadExecutor) {
    FutureTask<Void> task = new FutureTask<>(() -> {
      if (myExpired.getAsBoolean()) return null;
      T result = ReadAction.compute(myComputation::call);
      if (!myExpired.getAsBoolean()) ApplicationManager.getApplication().invokeAndWait(() -> myUiStep.accept(result));
      return null;
    });
    host.HostApplication.INSTANCE.track(task);
    backgroundThreadExecutor.execute(task);
  }
}

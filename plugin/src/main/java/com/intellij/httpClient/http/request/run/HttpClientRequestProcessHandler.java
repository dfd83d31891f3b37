/*
 * Tracks one HTTP request run as a process lifecycle that the run console can observe; there is no
 * input stream. Actions queued before start run inside startNotify, which also records the start
 * time, starts the optional nested post-processing handler and completes a deferred that awaiting
 * code waits on. The outer handler counts as terminated or terminating only once the nested
 * handler is too. Destroying it cancels whichever indicators, URL job and connection disposable
 * were set beforehand.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Unit;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientRequestProcessHandler extends ProcessHandler {
  /**
   * Exit codes: 0 for a normal finish or for destroying a streaming response, 1 for a destroy
   * outside post-processing, and 2 for a destroy while the post-processing indicator runs.
   */
  public static final int SUCCEED = 0;
  public static final int INTERRUPTED = 1;
  public static final int INTERRUPTED_POST_PROCESSING = 2;

  /**
   * Minimum gap before onRunFinished reports termination; a run ending 120 ms after start gets its
   * finish scheduled a full 300 ms later, not the remaining 180 ms.
   */
  private static final long MINIMAL_PROCESS_DURATION_MILLIS = 300;

  private ProgressIndicator myPostProcessorIndicator = null;
  private ProgressIndicator myPreRequestHandlerIndicator = null;
  private Disposable myConnectionDisposable = null;

  private final HttpClientTestsProcessHandler myPostProcessorHandler;
  /**
   * Drained and cleared once in startNotify; after that, doForStartedProgress runs actions at once
   * instead of storing them.
   */
  private final List<Runnable> postponedForStartedActions = new ArrayList<>();
  private CommonClientResponse myResponse;
  /**
   * -1 means not yet started, and compareAndSet keeps the first start time if startNotify is
   * called again. If onRunFinished comes before any start, the difference is now minus -1, far
   * above 300, so the finish runs immediately.
   */
  private final AtomicLong myProcessStartedMillis = new AtomicLong(-1);
  private Job myUrlAccessingJob;
  // Completed by startNotify; a run waits for it before printing to the console.
  private final CompletableDeferred<Unit> myStartDeferred = CompletableDeferredKt.CompletableDeferred(null);

  public HttpClientRequestProcessHandler(boolean withPostProcessor) {
    // The nested handler exists only when post-processing is requested, so every use below
    // null-checks it.
    myPostProcessorHandler = withPostProcessor ? new HttpClientTestsProcessHandler() : null;
  }

  public void setPostProcessorIndicator(@NotNull ProgressIndicator indicator) {
    myPostProcessorIndicator = indicator;
  }

  public @NotNull Deferred<Unit> getStartDeferred() {
    return myStartDeferred;
  }

  public void setUrlAccessingJob(@NotNull Job urlAccessingJob) {
    myUrlAccessingJob = urlAccessingJob;
  }

  @Nullable
  public Job getUrlAccessingJob() {
    return myUrlAccessingJob;
  }

  public void setConnectionDisposable(Disposable connectionDisposable) {
    myConnectionDisposable = connectionDisposable;
  }

  public void doForStartedProgress(@NotNull Runnable action) {
    if (isStartNotified()) {
      action.run();
    } else {
      postponedForStartedActions.add(action);
    }
  }

  @Nullable
  public ProcessHandler getPostProcessorHandler() {
    return myPostProcessorHandler;
  }

  @Override
  public void startNotify() {
    // Calling super first makes isStartNotified true before the queued actions run.
    super.startNotify();
    myProcessStartedMillis.compareAndSet(-1, System.currentTimeMillis());
    for (var r : postponedForStartedActions) {
      r.run();
    }
    postponedForStartedActions.clear();
    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.startNotify();
    }
    // Completed last, so code awaiting the deferred resumes only after the queued actions have run
    // and the nested handler has started.
    myStartDeferred.complete(Unit.INSTANCE);
  }

  public void onRunFinished() {
    // Makes repeat calls, or calls after a destroy, no-ops.
    if (isProcessTerminating() || isProcessTerminated()) return;
    handleTooFastProcessAndFinish(() -> {
      notifyProcessTerminated(SUCCEED);
      // The nested handler is marked successful only if a destroy or detach has not already ended
      // it.
      if (myPostProcessorHandler != null &&
          !myPostProcessorHandler.isProcessTerminating() &&
          !myPostProcessorHandler.isProcessTerminated()) {
        myPostProcessorHandler.notifyProcessTerminated(SUCCEED);
      }
    });
  }

  private void handleTooFastProcessAndFinish(@NotNull Runnable finishRunnable) {
    long processWorkedMillis = System.currentTimeMillis() - myProcessStartedMillis.get();
    if (processWorkedMillis < MINIMAL_PROCESS_DURATION_MILLIS) {
      //Processes that finish too fast get their termination notification scheduled with a delay.
      AppExecutorUtil.getAppScheduledExecutorService().schedule(finishRunnable,
                                                                MINIMAL_PROCESS_DURATION_MILLIS, TimeUnit.MILLISECONDS);
    }
    else {
      finishRunnable.run();
    }
  }

  @Override
  public boolean isProcessTerminated() {
    // Requiring the nested handler as well keeps the run open until post-processing has ended.
    return super.isProcessTerminated() && (myPostProcessorHandler == null || myPostProcessorHandler.isProcessTerminated());
  }

  @Override
  public boolean isProcessTerminating() {
    return super.isProcessTerminating() && (myPostProcessorHandler == null || myPostProcessorHandler.isProcessTerminating());
  }

  @Override
  protected void destroyProcessImpl() {
    // Read before termination is notified so that the exit code tells whether post-processing was
    // running.
    boolean onPostProcessing = myPostProcessorIndicator != null && myPostProcessorIndicator.isRunning();
    // Text-stream and binary bodies are still open when the user stops the run, so stopping them
    // is reported as success.
    if (myResponse != null && (myResponse.getBody() instanceof CommonClientResponseBody.TextStream ||
                               myResponse.getBody() instanceof CommonClientResponseBody.Binary)) {
      //Destroying a process with a streaming response body counts as a successful termination
      notifyProcessTerminated(SUCCEED);
    }
    else {
      notifyProcessTerminated(onPostProcessing ? INTERRUPTED_POST_PROCESSING : INTERRUPTED);
    }
    // The nested handler is destroyed before the pre-request, URL and post-processing work is
    // cancelled and the connection is disposed.
    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.destroyProcess();
    }
    if (myPreRequestHandlerIndicator != null) {
      if (!myPreRequestHandlerIndicator.isCanceled()) myPreRequestHandlerIndicator.cancel();
    }
    if (myUrlAccessingJob != null) {
      if (!myUrlAccessingJob.isCompleted()) myUrlAccessingJob.cancel(null);
    }
    if (myPostProcessorIndicator != null) {
      if (!myPostProcessorIndicator.isCanceled()) myPostProcessorIndicator.cancel();
    }
    if (myConnectionDisposable != null) {
      Disposer.dispose(myConnectionDisposable);
    }
  }

  @Override
  protected void detachProcessImpl() {
    notifyProcessDetached();
    if (myPostProcessorHandler != null) {
      myPostProcessorHandler.detachProcess();
    }
  }

  @Override
  public boolean detachIsDefault() {
    return false;
  }

  @Override
  public OutputStream getProcessInput() {
    return null;
  }

  @Nullable
  public CommonClientResponse getResponse() {
    return myResponse;
  }

  public void setResponse(@Nullable CommonClientResponse response) {
    myResponse = response;
  }

  public void setPreRequestHandlerIndicator(@NotNull ProgressIndicator indicator) {
    myPreRequestHandlerIndicator = indicator;
  }

  /**
   * Handler for post-processing tests: both its destroy and its detach end it with exit code 2.
   */
  private static class HttpClientTestsProcessHandler extends ProcessHandler {

    @Override
    public void notifyProcessTerminated(int exitCode) {
      super.notifyProcessTerminated(exitCode);
    }

    @Override
    protected void destroyProcessImpl() {
      notifyProcessTerminated(INTERRUPTED_POST_PROCESSING);
    }

    @Override
    protected void detachProcessImpl() {
      notifyProcessTerminated(INTERRUPTED_POST_PROCESSING);
    }

    @Override
    public boolean detachIsDefault() {
      return false;
    }

    @Override
    public @Nullable OutputStream getProcessInput() {
      return null;
    }
  }
}

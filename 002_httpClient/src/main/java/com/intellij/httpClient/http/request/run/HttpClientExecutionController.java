/*
 * Runs one HTTP request from the editor and reports its progress to a response console. `execute`
 * either marks an ignored request as done or logs usage and opens the console entry, then runs an
 * optional pre-request handler in the background before sending through the inherited
 * `onGoButtonClick`. The inner listener puts the response or error into the console and stores
 * cookies. `addToHistory` records the exchange with a post-processor that also writes to the
 * console, then runs the response handler in the background. Every completion path goes through
 * one counting runnable, so the caller's finish callback runs a single time, after all expected
 * reporters have called it.
 */
package com.intellij.httpClient.http.request.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.impl.ConsoleBuffer;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager;
import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.execution.RestClientControllerImpl;
import com.intellij.httpClient.execution.RestClientRequest;
import com.intellij.httpClient.execution.RestClientResponseImpl;
import com.intellij.httpClient.execution.RestClientResponseListener;
import com.intellij.httpClient.execution.common.CommonClientBodyFileHint;
import com.intellij.httpClient.execution.common.CommonClientRequest;
import com.intellij.httpClient.execution.common.CommonClientResponse;
import com.intellij.httpClient.execution.common.CommonClientResponseBody;
import com.intellij.httpClient.http.request.HttpRequestPsiConverter;
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException;
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestTarget;
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration;
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole;
import com.intellij.httpClient.http.request.run.console.HttpResponseOutputAdapter;
import com.intellij.httpClient.http.request.run.console.HttpResponsePresentation;
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole;
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.PdfFileType;
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollectorKt;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

import org.apache.http.cookie.Cookie;
import org.intellij.images.fileTypes.impl.ImageFileType;
import org.intellij.images.fileTypes.impl.SvgFileType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class HttpClientExecutionController extends RestClientControllerImpl {
  private static final Logger LOG = Logger.getInstance(HttpClientExecutionController.class);

  /**
   * Upper bound of one mebibyte (1048576) on the estimated formatted text length for showing a
   * response inplace, used only when the console does not use a cycle buffer.
   */
  private static final int MAX_INPLACE_SIZE = 1024 * 1024;
  /**
   * Added to the estimated formatted length to leave room for the request info printed with the
   * response; e.g. 1047000 + 1024 = 1048024 < 1048576, so that text is still shown inplace.
   */
  private static final int SIZE_FOR_REQUEST_INFO = 1024;

  private final Project myProject;

  /**
   * Smart pointer to the request PSI; its element can be null once the request is deleted or no
   * longer resolvable, which the read actions below check.
   */
  private final @NotNull SmartPsiElementPointer<HttpRequest> myRequestPointer;

  private final HttpResponseConsole myConsole;
  private final HttpClientResponseHandler myResponseHandler;

  private final HttpRequestPostProcessor myRequestPostProcessor;
  /**
   * The wrapped finish callback built in the constructor; callers must invoke it through this
   * field so the call count stays correct.
   */
  private final Runnable myOnRequestFinished;
  private final boolean myForceShowResponseInplace;
  /**
   * When non-null, `execute` reports the request as ignored with this text and sends nothing.
   */
  private final @Nullable String myIgnoreMessage;

  public HttpClientExecutionController(@NotNull Project project,
                                       @NotNull HttpRunRequestInfo requestInfo,
                                       @NotNull String requestId,
                                       @NotNull SmartPsiElementPointer<HttpRequest> requestPointer,
                                       @NotNull HttpClientRequestProcessHandler processHandler,
                                       @NotNull HttpResponseConsole console,
                                       @Nullable HttpClientResponseHandler responseHandler,
                                       @NotNull HttpRequestPostProcessor requestPostProcessor,
                                       boolean forceShowResponseInplace,
                                       @NotNull Runnable onRequestFinished,
                                       @Nullable String ignoreMessage,
                                       @NotNull HttpRequestRunConfiguration.Settings settings,
                                       boolean debugMode) {
    super(project, settings, processHandler, debugMode);

    myProject = project;
    myRequestInfo = requestInfo;
    myRequestId = requestId;
    myRequestPointer = requestPointer;

    myConsole = console;

    myResponseHandler = responseHandler;
    myRequestPostProcessor = requestPostProcessor;
    // Two callers must report before onRequestFinished runs when a response handler exists: the
    // console's finish-printing callback and the handler task's finally block. Without a handler,
    // or for an ignored request, which finishes at once, only one reports.
    myOnRequestFinished = new LastCallRunnable(onRequestFinished, myResponseHandler == null || ignoreMessage != null ? 1 : 2);
    myForceShowResponseInplace = forceShowResponseInplace;
    myIgnoreMessage = ignoreMessage;
  }

  @Override
  public void lateInitialize() {
    // Console setup that has to wait until after construction is delegated to the console itself.
    myConsole.lateInitialize();
  }

  /**
   * Source of the method, URL, pre-request handler and response handler that `execute` reads.
   */
  private final HttpRunRequestInfo myRequestInfo;

  /**
   * Key under which the console tracks this request from start through response to end.
   */
  private final String myRequestId;

  public static @NotNull HttpClientExecutionController create(@NotNull Project project,
                                                              @NotNull HttpRunRequestInfo info,
                                                              @NotNull HttpClientRequestProcessHandler processHandler,
                                                              @NotNull HttpResponseConsole console, @NotNull Runnable onRequestFinished,
                                                              boolean showResponseInplace, @NotNull HttpRequestRunConfiguration.Settings settings,
                                                              boolean debugMode)
    throws HttpRequestValidationException {
    String id = toRequestId(info, console.showRequestMethod());
    if (LOG.isTraceEnabled()) {
      LOG.trace("Executing: " + id);
    }

    HttpClientResponseHandler handler = info.getResponseHandler();

    // Lets the console mark the request as ended before the caller's own callback runs; this is
    // the delegate that the counting runnable finally runs.
    Runnable onFinished = () -> {
      console.onRequestEnd(id);
      onRequestFinished.run();
    };

    return new HttpClientExecutionController(project, info, id, info.getRequestPointer(),
                                             processHandler, console, handler,
                                             info.getPostProcessor(), showResponseInplace, onFinished, info.getIgnoreMessage(), settings, debugMode);
  }

  public static void loadCookiesFromJar(@NotNull Project project, @NotNull RestClientRequest request) {
    try {
      // Cookies from the project storage are added only when the request config asks to save
      // cookies; an invalid storage file is logged as a warning and not rethrown.
      if (request.config.isSaveCookies()) {
        HttpRequestCookiesStorage.getInstance(project).saveToRequest(request);
      }
    }
    catch (CookieStorageInvalidFileException e) {
      LOG.warn("Failed loading cookies, " + e.getMessage());
    }
  }

  public static @NotNull String toRequestId(@NotNull HttpRunRequestInfo requestInfo, boolean addMethod) {
    String unknownRequestId = "<unknown>";
    String s = (addMethod ? requestInfo.getRequestMethod() + " " : "") + StringUtil.notNullize(requestInfo.getRequestURL(), unknownRequestId);
    return s;
  }

  public void execute() throws ExecutionException {
    // An ignored request never opens a console entry; its counter was built with 1, so this single
    // call runs the finish callback at once.
    if (myIgnoreMessage != null) {
      myConsole.onRequestIgnored(myRequestId, myIgnoreMessage);
      myOnRequestFinished.run();
      return;
    }

    HttpClientExecutionUsageCollectorKt.REQUEST_EXECUTION_EVENT_ID.log(
      myProject,
      myRequestInfo.getRequestMethod(),
      myRequestInfo.getPreRequestHandler() != null,
      myRequestInfo.getResponseHandler() != null
    );

    // Tells the console to expect a second section when a response handler will add output after
    // the response.
    int size = myResponseHandler != null ? 2 : 1;
    // Registered before the request starts so that the end of console printing counts as one of
    // the finish reporters.
    myConsole.setOnFinishPrintingCallback(myOnRequestFinished);
    myConsole.onRequestStart(myRequestId, size, myRequestInfo.getRequestPointer());

    // Built once and shared by the pre-request path, its failure path and the direct path, so
    // cookie saving and error reporting behave the same in each.
    RestClientResponseListener listener = createListener(myRequestInfo);

    if (myRequestInfo.getPreRequestHandler() != null) {
      ProgressIndicator indicator = new EmptyProgressIndicator();
      // The indicator is handed to the process handler before the background task starts, so the
      // handler holds it for the whole pre-request run.
      myProcessHandler.setPreRequestHandlerIndicator(indicator);

      ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(myProject, RestClientBundle.message("rest.client.request.pre.request.handler.execution")) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            myRequestInfo.getPreRequestHandler().handle(myConsole.getPreRequestHandlerPrinter(), myRequestInfo);
            scheduleRequestToExampleServer();
            // Sending happens inside the same background task and only after the pre-request
            // handler returns without an exception.
            onGoButtonClick(myRequestInfo, false, listener);
          }
          catch (ExecutionException e) {
            String title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title");
            HttpRequestNotifications.showErrorBalloon(myProject, title, e.getMessage());
            // Routing the failure through the listener writes it to the console and counts the
            // request as finished.
            listener.onErrorResponse(e);
          }
        }
      }, indicator);

      // Prevents the request from being sent a second time by the direct path below.
      return;
    }

    scheduleRequestToExampleServer();
    onGoButtonClick(myRequestInfo, false, listener);
  }

  private void scheduleRequestToExampleServer() {
    // PSI is read inside a read action; a missing request, target or host means the request is not
    // an example-server one.
    boolean isExamplesRequest = ReadAction.compute(() -> {
      HttpRequest element = myRequestInfo.getRequestPointer().getElement();
      if (element == null) {
        return false;
      }

      HttpRequestTarget target = element.getRequestTarget();
      if (target == null || target.getHost() == null) {
        return false;
      }

      // The host must use a dynamic variable named exactly "exampleServer" for the example server
      // to get a scheduled request.
      return ContainerUtil.exists(target.getHost().getDynamicVariableList(), variable -> "exampleServer".equals(variable.getName()));
    });

    if (isExamplesRequest) {
      HttpClientExampleServerManager.getInstance().scheduleRequest();
    }
  }

  private @NotNull RestClientResponseListener createListener(HttpRunRequestInfo requestInfo) {
    // Cookie saving follows the request's own config; if the PSI element is gone, the no-argument
    // listener with cookie saving off is used.
    var listener = ReadAction.compute(() -> {
      HttpRequest httpRequest = requestInfo.getRequestPointer().getElement();
      if (httpRequest == null) {
        return new MyRestClientResponseListener();
      }

      var config = HttpRequestPsiConverter.toRequestConfig(httpRequest);
      return new MyRestClientResponseListener(config.mySaveCookies);
    });

    return listener;
  }

  private static void saveCookiesToJar(@NotNull Project project, Collection<Cookie> cookies) {
    try {
      // Storage failures are logged as warnings only, so a bad cookie file never fails the
      // response.
      HttpRequestCookiesStorage.getInstance(project).setCookies(cookies);
    }
    catch (CookieStorageInvalidFileException e) {
      LOG.warn("Failed saving cookies, " + e.getMessage());
    }
  }

  private static @NotNull HttpRequestPostProcessor createProcessor(@NotNull String requestId,
                                                                   @NotNull HttpResponseConsole console,
                                                                   @NotNull HttpRequestPostProcessor processor) {
    // Post-processing runs the caller's processor and also a console processor keyed by the
    // request id.
    return new HttpRequestCompositePostProcessor(processor,
                                                 new HttpRequestConsolePostProcessor(requestId, console)
                                                 );
  }

  @Override
  protected void addToHistory(@NotNull Project project, @NotNull CommonClientRequest request, @Nullable CommonClientResponse response) {
    // A nonzero exit code means the run was stopped, so nothing is recorded, handed to the process
    // handler or run here.
    if (isInterrupted(myProcessHandler)) return;

    myConsole.addToHistory(request);
    myProcessHandler.setResponse(response);
    if (response != null) {
      // The process handler takes the body's connection disposable only when a response exists.
      myProcessHandler.setConnectionDisposable(response.getBody().getConnectionDisposable());
    }

    final HttpRequestPostProcessor processor = createProcessor(myRequestId, myConsole, myRequestPostProcessor);
    HttpRequestHistoryManager.getInstance(project).addToHistory(request, response, processor);

    // The response handler runs only when there is both a response and a handler; it is the second
    // finish reporter counted in the constructor.
    if (response != null && myResponseHandler != null) {
      ProgressIndicator progressIndicator = new EmptyProgressIndicator();
      myProcessHandler.setPostProcessorIndicator(progressIndicator);

      // The final `false` creates the task as not cancellable, so the handler runs to its end once
      // started.
      ProgressManager.getInstance().runProcessWithProgressAsynchronously(new Task.Backgroundable(project, RestClientBundle.message("rest.client.request.response.handler.execution"), false) {
        @Override
        public void run(@NotNull ProgressIndicator indicator) {
          try {
            HttpResponseOutputAdapter handlerPrinter = myConsole.getResponseHandlerPrinter();
            HttpResponseOutputAdapter testPrinter = myConsole.getResponseHandlerTestPrinter();
            // The last flag tells the handler whether output goes to a single-response console.
            myResponseHandler.handle(project, response, handlerPrinter, testPrinter, myConsole instanceof HttpSingleResponseConsole, indicator);
          }
          catch (ExecutionException e) {
            String title = HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title");
            // A handler failure is shown as a warning, and the response already in the console
            // stays.
            HttpRequestNotifications.showWarningBalloon(myProject, title, e.getMessage());
          } finally {
            // In `finally` so the second finish report happens even when the handler throws.
            myOnRequestFinished.run();
          }
        }
      }, progressIndicator);
    }
  }

  /**
   * Receives the outcome of the inherited send and turns it into console output, process-handler
   * state and stored cookies.
   */
  public class MyRestClientResponseListener extends RestClientResponseErrorHandlerListener {
    private final boolean mySaveCookies;

    public MyRestClientResponseListener(boolean saveCookies) {
      mySaveCookies = saveCookies;
    }

    public MyRestClientResponseListener() {
      mySaveCookies = false;
    }

    @Override
    public void onResponse(@NotNull CommonClientResponse response) {
      if (!isInterrupted(myProcessHandler)) {
        // The file type comes from the body's file hint and is null when the body has no hint.
        FileType fileType = ObjectUtils.doIfNotNull(response.getBody().getFileHint(), CommonClientBodyFileHint::getFileTypeHint);
        myConsole.setResponse(myRequestId,
                              HttpResponsePresentation.createResponse(response, myRequestPointer, shouldBeInplace(response.getBody(), fileType), mySaveCookies),
                              fileType);
      }
    }

    /**
     * Order matters: images, SVG and PDF are accepted before the binary check, and any other
     * binary file type or binary body is rejected; inplace is never used unless forced by the
     * caller.
     */
    private boolean shouldBeInplace(@NotNull CommonClientResponseBody body, @Nullable FileType fileType) {
      if (!myForceShowResponseInplace) return false;

      if (fileType == null) return false;

      if (fileType instanceof ImageFileType || fileType instanceof SvgFileType) {
        return true;
      }

      if (fileType instanceof PdfFileType) {
        return true;
      }

      if (fileType.isBinary()) {
        return false;
      }

      if (body instanceof CommonClientResponseBody.Binary) {
        return false;
      }

      if (body instanceof CommonClientResponseBody.Empty) {
        return true;
      }
      if (body instanceof CommonClientResponseBody.TextStream) {
        return true;
      }
      if (body instanceof CommonClientResponseBody.Text) {
        String response = ((CommonClientResponseBody.Text)body).getContent();
        // Example: a text body estimated at 2000 formatted characters gives 3024, well below
        // 1048576, so it is shown inplace.
        int formattedLength = HttpClientExecutionUtil.guessFormattedLength(myProject, response, fileType) + SIZE_FOR_REQUEST_INFO;

        if (ConsoleBuffer.useCycleBuffer()) {
          // With a cycle buffer the console keeps at most its buffer size, so that size becomes
          // the limit instead.
          return formattedLength < ConsoleBuffer.getCycleBufferSize();
        }

        return formattedLength < MAX_INPLACE_SIZE;
      }

      // Any other body kind stays out of the inplace view.
      return false;
    }

    @Override
    public void onErrorResponse(String response) {
      if (!isInterrupted(myProcessHandler)) {
        // A null error text is shown as an empty string.
        myConsole.setErrorResponse(myRequestId, HttpResponsePresentation.createErrorResponse(StringUtil.notNullize(response)));
      }
      // The empty response and the finish report are set even for a stopped run, so the process
      // handler and the caller's callback still see the request end.
      myProcessHandler.setResponse(RestClientResponseImpl.createEmptyResponse(response));
      myOnRequestFinished.run();
    }

    @Override
    protected @NotNull SmartPsiElementPointer<HttpRequest> getRequestPointer() {
      return myRequestPointer;
    }

    @Override
    public void onSetCookies(Collection<Cookie> cookies) {
      saveCookiesToJar(myProject, cookies);
    }
  }

  /**
   * Only a nonzero exit code counts; null (still running) and 0 do not.
   */
  private static boolean isInterrupted(@NotNull ProcessHandler handler) {
    Integer code = handler.getExitCode();
    return code != null && code != 0;
  }

  // Runs the delegate only once it has been called the given number of times.
  private static class LastCallRunnable implements Runnable {
    private final Runnable myDelegate;
    private final int myCallerCount;
    /**
     * Counts calls to `run`; it starts at 0 and only grows.
     */
    private int callsCount;

    private LastCallRunnable(Runnable delegate, int count) {
      myDelegate = delegate;
      myCallerCount = count;
    }

    @Override
    public void run() {
      callsCount++;
      // Equality means the delegate runs on exactly the N-th call; with a count of 2 the first
      // call does nothing, the second runs it, and any later call runs nothing.
      if (myCallerCount == callsCount) {
        myDelegate.run();
      }
    }
  }
}

/*
 * Runs one request end to end and counts its finish. `execute` either finishes an ignored request
 * at once or logs the usage event, hands the console the shared finish counter and launches the
 * run coroutine with a helper made from this controller. `addToHistory` records the request in the
 * console, the process handler and the history manager, then starts the response handler in a
 * background task. `myOnRequestFinished` is shared state: the console's finish-printing callback
 * and the response handler's finally block both report to it. File-level functions move cookies
 * between requests and the project's jar.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessHandler
import com.intellij.httpClient.examples.server.HttpClientExampleServerManager
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientControllerImpl
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.cookies.CookieStorageInvalidFileException
import com.intellij.httpClient.http.request.cookies.HttpRequestCookiesStorage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpClientResponseHandler
import com.intellij.httpClient.http.request.run.HttpRequestCompositePostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestConsolePostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.httpClient.http.request.run.HttpRequestPostProcessor
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.http.request.run.console.HttpResponseConsole
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.progress.Task
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.http.cookie.Cookie

/**
 * Shared by the trace in `create` and the warnings of the cookie-jar functions below.
 */
private val LOG = Logger.getInstance(HttpClientExecutionController::class.java)

/**
 * Runs one request of a `.http` file the way the Run gutter icon does: logs the execution event, then in a coroutine
 * ([executeRequestCoroutine]) waits for the process to start, prepares the console, runs the pre-request script and
 * authentication, and sends the request; the response goes to the console, the cookie jar and the history, then the
 * response handler runs.
 */
class HttpClientExecutionController(
  @JvmField internal val myProject: Project,
  @JvmField internal val myRequestInfo: HttpRunRequestInfo,
  @JvmField internal val myRequestId: String,
  @JvmField internal val myRequestPointer: SmartPsiElementPointer<HttpRequest>,
  processHandler: HttpClientRequestProcessHandler,
  @JvmField internal val myConsole: HttpResponseConsole,
  @JvmField internal val myResponseHandler: HttpClientResponseHandler?,
  private val myRequestPostProcessor: HttpRequestPostProcessor,
  @JvmField internal val myForceShowResponseInplace: Boolean,
  onRequestFinished: Runnable,
  private val myIgnoreMessage: String?,
  settings: HttpRequestRunConfiguration.Settings,
  debugMode: Boolean,
) : RestClientControllerImpl(myProject, settings, processHandler, debugMode) {

  // Two callers must report before onRequestFinished runs when a response handler exists: the
  // console's finish-printing callback and the handler task's finally block. Without a handler,
  // or for an ignored request, which finishes at once, only one reports.
  @JvmField
  internal val myOnRequestFinished: Runnable = LastCallRunnable(onRequestFinished, if (myResponseHandler == null || myIgnoreMessage != null) 1 else 2)

  /** Whether the request keeps cookies in the jar (no `@no-cookie-jar`); read from the request in [executeRequestReadAction]. */
  @Volatile
  @JvmField
  internal var mySaveCookies: Boolean = false

  /** Scripts run only in a trusted project; every project counts as trusted. */
  val isTrustedEnvironment: Boolean
    get() = true

  override fun lateInitialize() {
    myConsole.lateInitialize()
  }

  @Throws(ExecutionException::class)
  fun execute() {
    // An ignored request logs no usage event and launches no coroutine. Its counter was built for
    // one caller, so this single run already fires `onRequestEnd` and the caller's callback.
    if (myIgnoreMessage != null) {
      myConsole.onRequestIgnored(myRequestId, myIgnoreMessage)
      myOnRequestFinished.run()
      return
    }

    // The event records the method and whether the request has a pre-request or response handler.
    // It is logged only for requests that are actually run.
    HttpClientExecutionUsageCollector.REQUEST_EXECUTION_EVENT_ID.log(
      myProject,
      myRequestInfo.requestMethod,
      myRequestInfo.preRequestHandler != null,
      myRequestInfo.responseHandler != null
    )

    // This is set before the coroutine starts, so the console's finish is counted by the same
    // counter as the response handler.
    myConsole.setOnFinishPrintingCallback(myOnRequestFinished)

    val helper = HttpClientExecutionControllerHelper(this)
    HttpClientCoroutinesService.getInstance(myProject).scope(Dispatchers.HttpClientTasks).launch {
      // The block is the sending step. It first notifies the example server if the request targets
      // it, then sends through `onGoButtonClick` with the helper built above.
      executeRequestCoroutine(this@HttpClientExecutionController, helper) {
        scheduleRequestToExampleServer()
        onGoButtonClick(myRequestInfo, false, helper)
      }
    }
  }

  private fun scheduleRequestToExampleServer() {
    // The read action is there because it reads PSI. A vanished request or a target without a host
    // counts as not an example request.
    val isExamplesRequest = ReadAction.compute<Boolean, RuntimeException> {
      val host = myRequestInfo.requestPointer.element?.requestTarget?.host
      host != null && host.dynamicVariableList.any { it.name == "exampleServer" }
    }
    if (isExamplesRequest) {
      HttpClientExampleServerManager.getInstance().scheduleRequest()
    }
  }

  override fun addToHistory(project: Project, request: CommonClientRequest, response: CommonClientResponse?) {
    val processHandler = myProcessHandler!!
    // A null exit code (still running) or 0 goes on. Any other code means the run was stopped, and
    // nothing is recorded.
    if (isInterrupted(processHandler)) return

    myConsole.addToHistory(request)
    // The response is null when the request failed. The connection's disposable is passed on only
    // when a body exists.
    processHandler.setResponse(response)
    if (response != null) {
      processHandler.setConnectionDisposable(response.body.connectionDisposable)
    }

    // Wraps the request's own post-processor with one that reports to the console under this
    // request id.
    val processor = createProcessor(myRequestId, myConsole, myRequestPostProcessor)
    HttpRequestHistoryManager.getInstance(project).addToHistory(request, response, processor)

    val responseHandler = myResponseHandler
    // The response handler runs only when there is both a response and a handler.
    if (response != null && responseHandler != null) {
      val progressIndicator: ProgressIndicator = EmptyProgressIndicator()
      // The indicator is registered with the process handler, so stopping the process can reach
      // the running handler.
      processHandler.setPostProcessorIndicator(progressIndicator)

      ProgressManager.getInstance().runProcessWithProgressAsynchronously(object : Task.Backgroundable(project, RestClientBundle.message("rest.client.request.response.handler.execution"), false) {
        override fun run(indicator: ProgressIndicator) {
          try {
            val handlerPrinter = myConsole.getResponseHandlerPrinter()
            val testPrinter = myConsole.getResponseHandlerTestPrinter()
            // The last flag tells the handler whether it prints into the single-response console.
            responseHandler.handle(project, response, handlerPrinter, testPrinter, myConsole is HttpSingleResponseConsole, indicator)
          }
          catch (e: ExecutionException) {
            // An `ExecutionException` from the handler becomes a warning balloon, with an empty
            // text if it has no message. Other exceptions are not caught here, but the finally
            // block still reports.
            val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.response.handler.failed.title")
            HttpRequestNotifications.showWarningBalloon(myProject, title, e.message ?: "")
          }
          finally {
            // This is the second of the two reports the counter waits for when a response handler
            // exists.
            myOnRequestFinished.run()
          }
        }
      }, progressIndicator)
    }
  }

  companion object {
    @JvmStatic
    @Throws(HttpRequestValidationException::class)
    fun create(project: Project,
               info: HttpRunRequestInfo,
               processHandler: HttpClientRequestProcessHandler,
               console: HttpResponseConsole,
               onRequestFinished: Runnable,
               showResponseInplace: Boolean,
               settings: HttpRequestRunConfiguration.Settings,
               debugMode: Boolean): HttpClientExecutionController {
      // The id is the request's label in the console and in the trace. The method is included only
      // if the console shows methods.
      val id = toRequestId(info, console.showRequestMethod())
      if (LOG.isTraceEnabled) {
        LOG.trace("Executing: $id")
      }

      // This runnable is what the counter finally runs: the console learns the request ended
      // before the caller's callback runs.
      val onFinished = Runnable {
        console.onRequestEnd(id)
        onRequestFinished.run()
      }

      return HttpClientExecutionController(project, info, id, info.requestPointer, processHandler, console, info.responseHandler,
                                           info.postProcessor, showResponseInplace, onFinished, info.ignoreMessage, settings, debugMode)
    }

    @JvmStatic
    fun toRequestId(requestInfo: HttpRunRequestInfo, addMethod: Boolean): String {
      // For example, method "GET" with no URL and `addMethod` true gives "GET <unknown>". With
      // `addMethod` false it gives just "<unknown>".
      return (if (addMethod) requestInfo.requestMethod + " " else "") + (requestInfo.requestURL ?: "<unknown>")
    }

    private fun createProcessor(requestId: String, console: HttpResponseConsole, processor: HttpRequestPostProcessor): HttpRequestPostProcessor {
      return HttpRequestCompositePostProcessor(processor, HttpRequestConsolePostProcessor(requestId, console))
    }
  }

  // Runs the delegate only once it has been called the given number of times.
  private class LastCallRunnable(private val myDelegate: Runnable, private val myCallerCount: Int) : Runnable {
    /**
     * Only changed inside the synchronized `run`, so concurrent reports from the console and the
     * handler thread are each counted.
     */
    private var callsCount = 0

    @Synchronized
    override fun run() {
      // The delegate fires only when the count equals the caller count. With a count of 2, the
      // first call does nothing, the second runs the delegate, and any third call does nothing.
      callsCount++
      if (myCallerCount == callsCount) {
        myDelegate.run()
      }
    }
  }
}

/**
 * Copies the jar's cookies into the request only when its config keeps cookies. A broken storage
 * file is logged, and the request is sent without jar cookies.
 */
fun loadCookiesFromJar(project: Project, request: RestClientRequest) {
  try {
    if (request.config.isSaveCookies()) {
      HttpRequestCookiesStorage.getInstance(project).saveToRequest(request)
    }
  }
  catch (e: CookieStorageInvalidFileException) {
    LOG.warn("Failed loading cookies, " + e.message)
  }
}

/**
 * Stores cookies from a response. A broken storage file is logged instead of thrown, so the run is
 * not failed by the jar.
 */
internal fun saveCookiesToJar(project: Project, cookies: Collection<Cookie>) {
  try {
    HttpRequestCookiesStorage.getInstance(project).setCookies(cookies)
  }
  catch (e: CookieStorageInvalidFileException) {
    LOG.warn("Failed saving cookies, " + e.message)
  }
}

/**
 * A process still running (null exit code) or one that ended with 0 counts as not interrupted.
 */
internal fun isInterrupted(handler: ProcessHandler): Boolean {
  val code = handler.exitCode
  return code != null && code != 0
}

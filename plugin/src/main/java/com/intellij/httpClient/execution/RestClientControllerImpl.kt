/*
 * Runs an HTTP request started from the UI. onGoButtonClick packs the request info, processors,
 * listener, settings and process handler into a RunContext, along with a scope on the
 * HttpClientTasks dispatcher. executeRequest then launches the work in that scope. Errors are
 * shown to the user, and successful responses go to the listener and to history on the EDT.
 * Subclasses hook in through addToHistory and lateInitialize, which are both empty here.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.tryExecuteRequest
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.unwrapError
import com.intellij.httpClient.http.request.HttpClientCoroutinesService
import com.intellij.httpClient.http.request.HttpClientTasks
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestRunConfiguration
import com.intellij.httpClient.util.LateInitializable
import com.intellij.openapi.application.EDT
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import com.intellij.openapi.project.Project
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Settings and process handler may be null. myDebugMode is read on each click and copied into that
 * click's RequestContext.
 */
open class RestClientControllerImpl(protected val project: Project,
                                    protected val mySettings: HttpRequestRunConfiguration.Settings?,
                                    @JvmField val myProcessHandler: HttpClientRequestProcessHandler?,
                                    private var myDebugMode: Boolean): RestClientController, LateInitializable {

  override fun onGoButtonClick(requestInfo: HttpRunRequestInfo,
                               withProgress: Boolean, // todo what to do with silent mode?
                               responseListener: RestClientResponseListener,
                               vararg processors: RestClientRequestProcessor) {
    // scope(...) is called again on every click, and the same scope is handed to the process
    // handler and used to launch the request.
    val requestExecutionScope = HttpClientCoroutinesService.getInstance(project)
      .scope(Dispatchers.HttpClientTasks)

    val runContext = RunContext(project,
                                requestInfo,
                                processors,
                                responseListener,
                                mySettings,
                                myProcessHandler,
                                requestExecutionScope,
    )

    val requestContext = RequestContext(
      runContext.requestInfo.requestMethod,
      myDebugMode,
      runContext.requestInfo.requestScheme,
    )

    executeRequest(runContext, requestContext)
  }

  private fun executeRequest(runContext: RunContext, requestContext: RequestContext) {
    // Done before launch, so the handler already holds the scope's job when the request starts.
    runContext.processHandler?.setUrlAccessingJob(runContext.requestExecutionScope.coroutineContext.job)

    runContext.requestExecutionScope.launch {

      // lateInitialize runs inside the coroutine on the HttpClientTasks dispatcher, before the
      // request is sent.
      lateInitialize()

      val clientResult = runContext.tryExecuteRequest(requestContext)
      clientResult.unwrapError()?.also {
        // Other errors are shown on the EDT and the coroutine goes on to the unwrap step, while a
        // RuntimeExceptionWithAttachments is rethrown out of the coroutine.
        if (it !is RuntimeExceptionWithAttachments) {
          withContext(Dispatchers.EDT) { showError(runContext, it) }
        }
        else throw it
      }

      clientResult.unwrap()?.let { (clientRequest, clientResponse) ->
        if (project.isDisposed) return@launch
        withContext(Dispatchers.EDT) {
          runContext.listener.onResponse(clientResponse)
          addToHistory(project, clientRequest, clientResponse)
        }
      }
    }
  }

  /**
   * Empty by default. It is called on the EDT right after the listener has received the response.
   */
  protected open fun addToHistory(project: Project,
                                  request: CommonClientRequest,
                                  response: CommonClientResponse?) {}

  override fun lateInitialize() {}

}

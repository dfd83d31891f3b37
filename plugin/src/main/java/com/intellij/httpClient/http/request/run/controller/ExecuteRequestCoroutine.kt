/*
 * Runs one request through a fixed sequence of stages. It waits for the process handler to start,
 * prepares the console, does read-action work, runs the pre-request handler, prepares
 * authentication and finally runs the executor. Each failing stage reports through
 * helper.onErrorResponse and returns, so no later stage runs. The last stage is the exception: an
 * ExecutionException from the executor is shown in a balloon and ends the run directly.
 */
package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.diagnostic.Logger
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun executeRequestCoroutine(
  controller: HttpClientExecutionController,
  helper: HttpClientExecutionControllerHelper,
  executor: Runnable,
) {
  // The console is touched only after the process handler has started, so console output is never
  // produced before the run exists.
  controller.myProcessHandler!!.startDeferred.await()
  // With a response handler the console expects two requests, otherwise one.
  val requestsCount = if (controller.myResponseHandler != null) 2 else 1
  controller.myConsole.onRequestStart(controller.myRequestId, requestsCount, controller.myRequestInfo.requestPointer)
  controller.myConsole.setRequest(controller.myRequestInfo)
  controller.myConsole.lateInitialize()

  try {
    // Any throwable from the read action is turned into an error response, and the pre-request
    // handler never runs.
    readAction { executeRequestReadAction(controller) }
  }
  catch (t: Throwable) {
    helper.onErrorResponse(t)
    return
  }

  val preRequestHandler = controller.myRequestInfo.preRequestHandler
  if (preRequestHandler != null) {
    // Outside a trusted environment the handler is never run, and the message goes both to a
    // balloon and to the console error response.
    if (!controller.isTrustedEnvironment) {
      val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
      HttpRequestNotifications.showErrorBalloon(helper.controller.myProject, title, RestClientBundle.message("rest.client.safe.mode.message"))
      helper.onErrorResponse(title + "\n" +
                             RestClientBundle.message("rest.client.safe.mode.message"))
      return
    }

    try {
      withContext(CoroutineName(RestClientBundle.message("rest.client.request.pre.request.handler.execution"))) {
        executeRequestPreRequestHandler(preRequestHandler, controller)
      }
    }
    catch (e: ExecutionException) {
      val title = HttpClientExecutorBundle.message("rest.client.cannot.execute.pre.request.handler.failed.title")
      HttpRequestNotifications.showErrorBalloon(controller.myProject,
                                                title,
                                                e.message!!)
      helper.onErrorResponse(e)
      return
    }

  }

  // Authentication is attempted only when the substitutor's environment supports it; otherwise
  // execution goes straight to the executor.
  val environment = retrieveAuthIfExists(controller.myRequestInfo)
  if (environment != null) {
    val result = try {
      withContext(CoroutineName("Prepare Authentication")) {
        executeRequestAuthentication(controller, environment)
      }
    }
    catch (t: Throwable) {
      Logger.getInstance(HttpClientExecutionControllerHelper::class.java).warn("Failed to prepare auth", t)
      helper.onErrorResponse(t)
      return
    }

    // A null result means there is no log to print and no errors to check.
    if (result != null) {
      val (errors, authLog) = result

      // Output authentication log
      withContext(Dispatchers.EDT) {
        executeRequestAuthLog(controller, authLog)
      }

      // Check if any auth errors occurred, abort execution if that was the case
      if (errors.isNotEmpty()) {
        // Each error is rendered on its own line, so two errors give a two-line message.
        val errorsPresentation = errors.joinToString(
          separator = "\n",
          transform = ::executeRequestErrorsPresentation
        )
        HttpRequestNotifications.showErrorBalloon(controller.myProject,
                                                  RestClientBundle.message("http.client.auto.authorization.failed.title"),
                                                  errorsPresentation
        )
        helper.onErrorResponse(RestClientBundle.message("http.client.auto.authorization.failed.title") + "\n" +
                               errorsPresentation)
        return
      }
    }
  }

  try {
    executor.run()
  }
  catch (e: ExecutionException) {
    HttpRequestNotifications.showErrorBalloon(controller.myProject,
                                              RestClientBundle.message("rest.client.request.execute.notification"), e.message!!)
    // This path ends the run through the process handler rather than helper.onErrorResponse, so no
    // error response is set.
    controller.myProcessHandler!!.onRunFinished()
  }
}

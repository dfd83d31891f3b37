package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestPreRequestHandler
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager

// The steps of executeRequestCoroutine that read or run something for the controller.

/** Reads from the request PSI what the run needs later: whether its cookies go to the jar. Runs in a read action. */
internal fun executeRequestReadAction(controller: HttpClientExecutionController) {
  // If the request PSI is gone, the run never saves cookies.
  val request = controller.myRequestInfo.requestPointer.element
  controller.mySaveCookies = request != null && HttpRequestPsiConverter.toRequestConfig(request).mySaveCookies
}

/** Runs the pre-request script under an indicator the process handler can cancel; its output goes to the console. */
@Throws(ExecutionException::class)
internal fun executeRequestPreRequestHandler(handler: HttpRequestPreRequestHandler, controller: HttpClientExecutionController) {
  val indicator = EmptyProgressIndicator()
  controller.myProcessHandler!!.setPreRequestHandlerIndicator(indicator)
  ProgressManager.getInstance().runProcess({
    handler.handle(controller.myConsole.getPreRequestHandlerPrinter(), controller.myRequestInfo)
  }, indicator)
}

internal suspend fun executeRequestAuthentication(controller: HttpClientExecutionController,
                                                  environment: HttpAuthAwareEnvironment): Pair<List<String>, String>? =
  environment.prepareAuthentication(controller.myProject)

/** Prints the log of the authentication steps to the console, before the request. */
internal fun executeRequestAuthLog(controller: HttpClientExecutionController, authLog: String) {
  if (authLog.isNotEmpty()) {
    controller.myConsole.getPreRequestHandlerPrinter().print(authLog + "\n", ConsoleViewContentType.LOG_INFO_OUTPUT)
  }
}

internal fun executeRequestErrorsPresentation(error: String): String = error

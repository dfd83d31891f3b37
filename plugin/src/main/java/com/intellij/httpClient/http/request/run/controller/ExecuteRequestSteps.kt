package com.intellij.httpClient.http.request.run.controller

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.impl.HttpRequestSyntheticAwareEnvironment
import com.intellij.httpClient.http.request.run.HttpRequestPreRequestHandler
import com.intellij.httpClient.http.request.run.test.printAuthLogAsTests
import com.intellij.openapi.application.readAction
import com.intellij.openapi.progress.EmptyProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import kotlinx.coroutines.coroutineScope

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

/** Gets the tokens of the auth configurations the request uses (`{{$auth.token("id")}}`); their requests go through the sender. */
internal suspend fun executeRequestAuthentication(controller: HttpClientExecutionController,
                                                  environment: HttpAuthAwareEnvironment): Pair<List<String>, List<AuthFlowLogEntry>>? {
  val authIds = readAction { controller.myRequestInfo.requestPointer.element?.let(HttpRequestSyntheticAwareEnvironment::usedAuthIds) }.orEmpty()
  val listener = object : RestClientResponseListener {
    override fun onResponse(response: CommonClientResponse) {}

    override fun onErrorResponse(exception: Exception) {}
  }
  return coroutineScope {
    environment.prepareAuthentication(RunContext(controller.myProject, controller.myRequestInfo, emptyArray(), listener, null, null, this), authIds)
  }
}

/** Prints the log of the authentication steps to the test view, one test per step, before the request. */
internal fun executeRequestAuthLog(controller: HttpClientExecutionController, authLog: List<AuthFlowLogEntry>) {
  if (authLog.isNotEmpty()) {
    printAuthLogAsTests(controller.myProject, controller.myConsole.getResponseHandlerTestPrinter(), authLog)
  }
}

internal fun executeRequestErrorsPresentation(error: String): String = error

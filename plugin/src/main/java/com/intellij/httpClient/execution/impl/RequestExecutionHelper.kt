/*
 * Runs one request described by a run context: it finds the execution support for the request
 * context, converts the request into a client request, then passes it to the support's handler and
 * times the response. Each stage returns a PartialResult, and flatMap chains them, so a failure in
 * any stage becomes an Error and the later stages are skipped. The listener's onStart fires only
 * after conversion succeeds. Processors see the request after the handler has prepared its
 * environment and before the handler executes it.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.diagnostic.thisLogger
import com.intellij.openapi.progress.coroutineToIndicator
import com.intellij.openapi.util.IntellijInternalApi
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.ApiStatus

@IntellijInternalApi
@ApiStatus.Internal
suspend fun RunContext.tryExecuteRequest(requestContext: RequestContext): PartialResult.ConcreteResult<RequestExecutionResult, out Exception> {
  // When no support matches the context, this returns an Error holding a validation exception with
  // a localized message, and the listener is never notified.
  val executionSupport = RequestExecutionSupport.forContext(requestContext) ?: return PartialResult.Error(HttpRequestValidationException(
    HttpClientExecutorBundle.message("rest.client.request.executor.not.found")))
  return executeRequest(this, executionSupport)
}

private suspend fun <RequestType : CommonClientRequest> executeRequest(
  runContext: RunContext,
  support: RequestExecutionSupport<RequestType>
): PartialResult.ConcreteResult<RequestExecutionResult, out Exception> {
  val result = assembleRequest(runContext, support).flatMap { request ->
    runContext.listener.onStart()
    executeRequestAndGetResponse(runContext, support, request)
  }
  // The identity map re-types the success value to the declared RequestExecutionResult.
  return result.map { it }
}

private fun <RequestType : CommonClientRequest> assembleRequest(
  runContext: RunContext,
  executionSupport: RequestExecutionSupport<RequestType>
): PartialResult.ConcreteResult<RequestType, HttpRequestValidationException> {
  return try {
    val converter = executionSupport.requestConverter
    val requestPointer = runContext.requestInfo.requestPointer
    val variableSubstitutor = runContext.requestInfo.variableSubstitutor
    val request = converter.psiToCommonRequest(requestPointer, variableSubstitutor)
    PartialResult.Success(request)
  }
  catch (e: HttpRequestValidationException) {
    runContext.thisLogger().info(e)
    PartialResult.Error(e)
  }
}

private suspend fun <RequestType : CommonClientRequest> executeRequestAndGetResponse(
  runContext: RunContext,
  executionSupport: RequestExecutionSupport<RequestType>,
  request: RequestType
): PartialResult.ConcreteResult<ExecutionResult<RequestType>, out Exception> {
  val requestHandler = executionSupport.requestHandler
  return try {
    requestHandler.prepareExecutionEnvironment(request, runContext)

    for (processor in runContext.processors) {
      processor.preProcessRequest(request)
    }

    // The start time is taken after preparation and pre-processing, so executionTime covers only
    // the handler call: a start of 1000 and a finish of 1250 give 250 ms.
    val requestStartTime = System.currentTimeMillis()
    // Suspending handlers run on the caller's dispatcher; all other handlers are treated as
    // blocking.
    val response = when (requestHandler) {
      is RequestHandler.Suspending -> {
        withContext(CoroutineName("Executing abstract request")) {
          requestHandler.executeSuspend(request, runContext)
        }
      }
      else -> {
        // blocking handlers run on the IO dispatcher with a progress indicator bridge
        withContext(Dispatchers.IO + CoroutineName("Executing abstract request")) {
          coroutineToIndicator { requestHandler.execute(request, runContext) }
        }
      }
    }
    response.executionTime = System.currentTimeMillis() - requestStartTime
    PartialResult.Success(ExecutionResult(request, response, requestStartTime))
  }
  catch (e: Exception) {
    runContext.thisLogger().info(e)
    PartialResult.Error(e)
  }
}

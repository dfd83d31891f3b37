/*
 * Runs one request from start to finish. It picks a RequestExecutionSupport for the context,
 * converts the request PSI into a request object, runs the pre-processors, executes the request
 * through the support's handler, and reports the outcome to the run listener. Each stage returns a
 * PartialResult, so a failure in conversion or execution skips the later stages and reaches the
 * listener's error callback. Listener callbacks and the history update are posted with
 * invokeLater. Conversion and execution are not wrapped that way.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.actions.generation.PartialResult
import com.intellij.httpClient.actions.generation.flatMap
import com.intellij.httpClient.actions.generation.onError
import com.intellij.httpClient.actions.generation.onSuccess
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.application.invokeLater
import com.intellij.openapi.diagnostic.thisLogger

import java.util.function.BiConsumer

object RequestExecutionHelper {
  @JvmStatic
  fun tryExecuteRequest(requestContext: RequestContext, runContext: RunContext, historyUpdater: BiConsumer<CommonClientRequest, CommonClientResponse>) {
    // A null support means nothing fits the context. That case is reported to the listener as a
    // validation error instead of being thrown.
    val executionSupport = RequestExecutionSupport.forContext(requestContext)
    if (executionSupport != null) {
      executeRequest(executionSupport, runContext, historyUpdater)
    }
    else {
      invokeLater {
        runContext.listener.onErrorResponse(HttpRequestValidationException(RestClientBundle.message("rest.client.request.executor.not.found")))
      }
    }
  }

  private fun <RequestType : CommonClientRequest> executeRequest(executionSupport: RequestExecutionSupport<RequestType>,
                                                                 runContext: RunContext,
                                                                 historyUpdater: BiConsumer<CommonClientRequest, CommonClientResponse>) {
    assembleRequest(executionSupport, runContext)
      .flatMap {
        // onStart is reached only after assembleRequest has produced a request, so a conversion
        // error never signals a start.
        runContext.listener.onStart()
        executeRequestAndGetResponse(executionSupport, it, runContext)
      }
      .onSuccess { (request, response, requestStartTime) ->
        processResponse(runContext, request, response, historyUpdater, requestStartTime)
      }
      .onError { error ->
        invokeLater {
          runContext.listener.onErrorResponse(error)
        }
      }
  }

  private fun <RequestType : CommonClientRequest> assembleRequest(executionSupport: RequestExecutionSupport<RequestType>,
                                                                  runContext: RunContext): PartialResult<RequestType, HttpRequestValidationException> {
    return try {
      val requestConverter = executionSupport.getRequestConverter()
      // Only HttpRequestValidationException becomes an error result here. Any other exception from
      // the converter propagates out of tryExecuteRequest.
      val request = requestConverter.psiToCommonRequest(runContext.requestInfo.requestPointer, runContext.requestInfo.variableSubstitutor)

      PartialResult.Success(request)
    }
    catch (exception: HttpRequestValidationException) {
      thisLogger().info(exception)
      PartialResult.Error(exception)
    }
  }

  private fun <RequestType : CommonClientRequest> executeRequestAndGetResponse(executionSupport: RequestExecutionSupport<RequestType>,
                                                                               request: RequestType,
                                                                               runContext: RunContext): PartialResult<ExecutionResult<RequestType>, Exception> {
    val requestHandler = executionSupport.getRequestHandler()

    return try {
      // Preparation and every processor run before the start time is taken, so their cost is left
      // out of executionTime.
      requestHandler.prepareExecutionEnvironment(request, runContext)

      for (processor in runContext.processors) {
        processor.preProcessRequest(request)
      }

      val requestStartTime = System.currentTimeMillis()

      val response = requestHandler.execute(request, runContext)
      PartialResult.Success(ExecutionResult(request, response, requestStartTime))
    }
    catch (exception: Exception) {
      thisLogger().info(exception)
      PartialResult.Error(exception)
    }
  }

  private fun processResponse(runContext: RunContext, request: CommonClientRequest?, response: CommonClientResponse, historyUpdater: BiConsumer<CommonClientRequest, CommonClientResponse>, start: Long) {
    // If the project was disposed while the request ran, the response is dropped: there is no
    // listener call and no history entry.
    if (runContext.project.isDisposed) return
    // For example, a start of 1000 ms and a current time of 1250 ms give an executionTime of 250.
    // It is stored on the response before the listener sees it.
    val executionTime = System.currentTimeMillis() - start
    response.executionTime = executionTime
    invokeLater {
      runContext.listener.onResponse(response)
      // History is written only when a request object is present, and only after the listener has
      // received the response.
      request?.let { historyUpdater.accept(it, response) }
    }
  }
}

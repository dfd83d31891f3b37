package com.intellij.httpClient.execution.common

import com.intellij.httpClient.execution.RestClientRequestProcessor
import com.intellij.httpClient.execution.RestClientResponseListener
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.httpClient.http.request.run.HttpRunRequestInfo
import com.intellij.httpClient.http.request.run.config.HttpRequestExecutionSettings
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope

/**
 * Everything one run of one request needs: the request, who listens to its result, the processors
 * applied before sending, the run settings and process handler (absent outside a run
 * configuration), and the scope the run's coroutines live in.
 */
class RunContext(
  val project: Project,
  val requestInfo: HttpRunRequestInfo,
  val processors: Array<out RestClientRequestProcessor>,
  val listener: RestClientResponseListener,
  val settings: HttpRequestExecutionSettings?,
  val processHandler: HttpClientRequestProcessHandler?,
  val requestExecutionScope: CoroutineScope,
)

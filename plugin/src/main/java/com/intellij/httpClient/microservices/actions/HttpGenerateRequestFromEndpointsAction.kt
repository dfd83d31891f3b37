/*
 * Turns the endpoint targets taken from an action's data context into HTTP requests, reporting any
 * that fail to convert. The conversion runs under a read action; error and invalid-URL details are
 * merged, counted for usage statistics and shown in a single balloon, and the requests that did
 * convert are still generated afterwards.
 */
package com.intellij.httpClient.microservices.actions

import com.intellij.httpClient.actions.generation.AggregateHttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpGenerationUsageCollector
import com.intellij.httpClient.actions.generation.generateRequests
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.microservices.endpoints.FromUrlTargetInfosConversionResult
import com.intellij.httpClient.http.request.microservices.endpoints.HttpClientEndpointsSidePanelUrlTargetInfos
import com.intellij.httpClient.http.request.microservices.endpoints.getGenerationRequestsFromUrlTargetInfos
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project

/**
 * Receives the merged error list from the action, so its size covers both conversion errors and
 * invalid URLs.
 */
private fun countStatistics(
  project: Project,
  errorUrls: List<*>,
) {
  // Only the number of error URLs is logged, not the URLs themselves.
  HttpGenerationUsageCollector.NAVIGATE_TO_ERROR_ELEMENT_EVENT_ID.log(project, errorUrls.size)
}

/** Generates requests for the endpoints selected in the Endpoints view and opens them (see [generateRequests]). */
class HttpGenerateRequestFromEndpointsAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project the action does nothing.
    val project = e.project ?: return
    // The trailing call invokes the constructed object to produce the target list.
    val urlTargetInfos = HttpClientEndpointsSidePanelUrlTargetInfos(e.dataContext)()
    val result = ReadAction.compute<FromUrlTargetInfosConversionResult, Throwable> { getGenerationRequestsFromUrlTargetInfos(project, urlTargetInfos) }
    // Two errors plus one invalid URL give three entries, logged as 3.
    val errors = result.errors.map { it.additionalInfo } + result.invalidUrls.map { it.additionalInfo }
    if (errors.isNotEmpty()) {
      countStatistics(project, errors)
      HttpRequestNotifications.showErrorBalloon(project, RestClientBundle.message("http.request.generate.request.in.http.client.action.message"), AggregateHttpRequestPresentableError(errors).message)
    }
    // Runs whether or not errors occurred, so valid requests are generated alongside the error
    // balloon.
    generateRequests(project, result.requests)
  }
}

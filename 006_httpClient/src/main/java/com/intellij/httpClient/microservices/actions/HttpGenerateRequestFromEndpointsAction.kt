package com.intellij.httpClient.microservices.actions

import com.intellij.httpClient.actions.generation.HttpGenerationUsageCollector
import com.intellij.openapi.project.Project

private fun countStatistics(
  project: Project,
  errorUrls: List<*>,
) {
  // Only the number of error URLs is logged, not the URLs themselves.
  HttpGenerationUsageCollector.NAVIGATE_TO_ERROR_ELEMENT_EVENT_ID.log(project, errorUrls.size)
}

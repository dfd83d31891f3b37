package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.dashboard.RunDashboardRunConfigurationNode
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.ide.projectView.PresentationData
import com.intellij.ui.SimpleTextAttributes
import com.intellij.ui.content.Content

/** The request a Services node's configuration runs; null for another configuration or a request no longer there. */
internal fun findRequest(node: RunDashboardRunConfigurationNode): HttpRequest? =
  (node.configurationSettings.configuration as? HttpRequestRunConfiguration)?.requestPointer?.element

/** Names the node after [request]: its `@name`, else the title of the run's tab, else the configuration's name. */
internal fun addRequestNameToNode(presentation: PresentationData, settings: RunnerAndConfigurationSettings, content: Content?,
                                  request: HttpRequest) {
  presentation.addText(request.requestName ?: content?.displayName ?: settings.name, SimpleTextAttributes.REGULAR_ATTRIBUTES)
}

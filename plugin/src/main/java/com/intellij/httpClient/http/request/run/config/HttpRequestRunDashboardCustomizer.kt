/*
 * Decorates run dashboard nodes that belong to HTTP request run configurations. For single-request
 * runs, updatePresentation adds the request name under a read action. While a process that has
 * signalled its start is still running, it shows an animated icon. Once the process has
 * terminated, it appends the response status and, unless termination was requested, the execution
 * time in gray. getPsiElement resolves the node's request through the same findRequest lookup.
 */
package com.intellij.httpClient.http.request.run.config

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.dashboard.RunDashboardCustomizer
import com.intellij.execution.dashboard.RunDashboardRunConfigurationNode
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.run.HttpClientRequestProcessHandler
import com.intellij.ide.nls.NlsMessages
import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.Computable
import com.intellij.psi.PsiElement
import com.intellij.ui.AnimatedIcon
import com.intellij.ui.SimpleTextAttributes

class HttpRequestRunDashboardCustomizer : RunDashboardCustomizer() {
  override fun isApplicable(settings: RunnerAndConfigurationSettings, descriptor: RunContentDescriptor?): Boolean {
    return settings.configuration is HttpRequestRunConfiguration
  }

  override fun updatePresentation(presentation: PresentationData, node: RunDashboardRunConfigurationNode): Boolean {
    // Returns false only for nodes of other configuration types; every HTTP request node returns
    // true, even when nothing was added to the presentation.
    val conf = node.configurationSettings.configuration as? HttpRequestRunConfiguration ?: return false
    val settings = conf.settings
    if (settings.runType != HttpRequestRunType.SINGLE_REQUEST) return true

    // findRequest yields a PSI element, so the lookup and the name decoration that uses its result
    // run together inside one read action.
    ApplicationManager.getApplication().runReadAction(Computable {
      val request = findRequest(node)
      if (request != null) {
        addRequestNameToNode(presentation, node.configurationSettings, node.content, request)
      }
    })

    val descriptor = node.descriptor ?: return true
    val handler = descriptor.processHandler as? HttpClientRequestProcessHandler ?: return true

    // A running process that has not yet signalled its start keeps the default icon, and no status
    // or duration is shown until it terminates.
    if (!handler.isProcessTerminated) {
      if (handler.isStartNotified) {
        presentation.setIcon(AnimatedIcon.Default.INSTANCE)
      }
      return true
    }

    val response = handler.response ?: return true

    // An empty status string counts as absent, so no bare label is added for it.
    val statusPresentation = response.statusPresentation
                               .takeIf { it != "" }
    if (statusPresentation != null) {
      presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      presentation.addText(RestClientBundle.message(
        "http.request.run.dashboard.customization.status.label", statusPresentation),
                           SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    // When a stop was requested, the duration is left out; otherwise the text becomes a space
    // followed by the formatted duration in parentheses after the status.
    val duration = if (handler.getUserData(ProcessHandler.TERMINATION_REQUESTED) != true) response.executionTime else null
    if (duration != null) {
      presentation.addText(" ", SimpleTextAttributes.REGULAR_ATTRIBUTES)
      presentation.addText("(" + NlsMessages.formatDuration(duration) + ")", SimpleTextAttributes.GRAYED_ATTRIBUTES)
    }
    return true
  }

  override fun getPsiElement(node: RunDashboardRunConfigurationNode): PsiElement? {
    return findRequest(node)
  }
}

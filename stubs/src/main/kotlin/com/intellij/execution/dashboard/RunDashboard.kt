// Stand-in for the host IDE API: the Services view of runs. A node stands for a run configuration with the tab and
// process of its run; customizers (`com.intellij.runDashboardCustomizer`) decorate it (host.ServicesView).
package com.intellij.execution.dashboard

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.ide.projectView.PresentationData
import com.intellij.psi.PsiElement
import com.intellij.ui.content.Content

interface RunDashboardRunConfigurationNode {
  val configurationSettings: RunnerAndConfigurationSettings
  val descriptor: RunContentDescriptor?
  val content: Content?
}

abstract class RunDashboardCustomizer {
  abstract fun isApplicable(settings: RunnerAndConfigurationSettings, descriptor: RunContentDescriptor?): Boolean

  /** Decorates the node; true when this customizer has handled it, so no other one is asked. */
  open fun updatePresentation(presentation: PresentationData, node: RunDashboardRunConfigurationNode): Boolean = false

  open fun getPsiElement(node: RunDashboardRunConfigurationNode): PsiElement? = null
}

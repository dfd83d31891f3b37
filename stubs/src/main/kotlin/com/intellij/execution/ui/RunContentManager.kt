// Stand-in for the host IDE API: the tabs of a project's runs. Each run shown gets a tab (a Content) beside its
// configuration; the launcher's Services view (host.ServicesView) lists them.
package com.intellij.execution.ui

import com.intellij.execution.RunnerAndConfigurationSettings
import com.intellij.openapi.project.Project
import com.intellij.ui.content.Content
import java.util.concurrent.CopyOnWriteArrayList

class RunContentManager {
  class Shown(val settings: RunnerAndConfigurationSettings, val descriptor: RunContentDescriptor, val content: Content)

  val shown = CopyOnWriteArrayList<Shown>()

  fun showRunContent(settings: RunnerAndConfigurationSettings, descriptor: RunContentDescriptor) {
    shown += Shown(settings, descriptor, object : Content {
      override val displayName: String? = descriptor.displayName
    })
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunContentManager = project.getService(RunContentManager::class.java)
  }
}

// Stand-in for the host IDE: the Services view of runs. For each run shown since the last time (RunContentManager), it
// makes the node of the run's configuration with the run's descriptor and tab, lets the first applicable run dashboard
// customizer (`com.intellij.runDashboardCustomizer`) that handles it decorate it, and prints it:
// `[services] ` and the text pieces added, else the configuration's name.
package host

import com.intellij.execution.dashboard.RunDashboardCustomizer
import com.intellij.execution.dashboard.RunDashboardRunConfigurationNode
import com.intellij.execution.ui.RunContentManager
import com.intellij.ide.projectView.PresentationData

object ServicesView {
  fun print(project: HostProject) {
    val manager = RunContentManager.getInstance(project)
    for (shown in manager.shown) {
      val node = object : RunDashboardRunConfigurationNode {
        override val configurationSettings = shown.settings
        override val descriptor = shown.descriptor
        override val content = shown.content
      }
      val presentation = PresentationData(shown.settings.name)
      Descriptor.extensions<RunDashboardCustomizer>("com.intellij.runDashboardCustomizer")
        .filter { it.isApplicable(shown.settings, shown.descriptor) }
        .firstOrNull { it.updatePresentation(presentation, node) }
      val text = if (presentation.coloredText.isEmpty()) presentation.presentableText else presentation.coloredText.joinToString("") { it.first }
      println("[services] $text")
      manager.shown.remove(shown)
    }
  }
}

// Stand-in for the host IDE API: the run manager of a project. It makes the settings a run configuration runs under;
// a configuration a person would have edited before running it gets the launcher's answers here (host.RunCommands).
package com.intellij.execution

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.project.Project
import host.RunCommands

class RunManager {
  fun createConfiguration(configuration: RunConfiguration): RunnerAndConfigurationSettings {
    RunCommands.editConfiguration(configuration)
    return object : RunnerAndConfigurationSettings {
      override fun getConfiguration(): RunConfiguration = configuration
      override fun getName(): String = configuration.name
    }
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): RunManager = project.getService(RunManager::class.java)
  }
}

// Stand-in for the host IDE API: installs plug-ins from the marketplace; the stand-in has no marketplace, so it prints
// the request and installs nothing.
package com.intellij.openapi.updateSettings.impl.pluginsAdvertisement

import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project

fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, onSuccess: () -> Unit) {
  println("[plugins] install ${pluginIds.joinToString { it.idString }}: no marketplace here")
}

object PluginsAdvertiser {
  /** Installs and enables [pluginIds] (asking first when [showDialog]), then calls [onSuccess]; see above. */
  @JvmStatic
  fun installAndEnable(project: Project?, pluginIds: Set<PluginId>, showDialog: Boolean, onSuccess: Runnable) {
    installAndEnable(project, pluginIds) { onSuccess.run() }
  }
}

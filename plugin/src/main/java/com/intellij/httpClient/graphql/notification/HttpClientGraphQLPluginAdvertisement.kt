/*
 * Shows an editor banner on HTTP request files that contain at least one GRAPHQL request while the
 * plugin with GRAPH_QL_PLUGIN_ID is not installed or not enabled. collectNotificationData returns
 * CONST_NULL unless every check passes: the registry flag, the "do not show again" property, the
 * file type, the PSI file class, and the plugin state. When all checks pass, it returns a factory
 * for the panel. The panel either installs and enables the plugin or opens plugin settings to
 * enable it, and its dismiss action stores the property through setDoNotShowAgain. After
 * installation or dismissal, all notifications are refreshed so that collectNotificationData runs
 * again and drops the banner.
 */
package com.intellij.httpClient.graphql.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestFileType
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.ide.IdeBundle
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.ide.plugins.PluginManagerConfigurable
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.installAndEnable
import com.intellij.openapi.util.Weighted
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.ui.EditorNotificationPanel
import com.intellij.ui.EditorNotificationProvider
import com.intellij.ui.EditorNotifications
import java.util.function.Function
import javax.swing.JComponent

class HttpClientGraphQLPluginAdvertisement : EditorNotificationProvider, DumbAware {

  override fun collectNotificationData(project: Project, file: VirtualFile): Function<in FileEditor, out JComponent?> {
    // The cheap settings checks run before any PSI is loaded, so a switched-off banner costs
    // almost nothing.
    if (!getPromoteGraphQLPlugin()) return EditorNotificationProvider.CONST_NULL
    if (getDoNotShowAgain()) return EditorNotificationProvider.CONST_NULL

    if (!FileTypeRegistry.getInstance().isFileOfType(file, HttpRequestFileType.INSTANCE)) return EditorNotificationProvider.CONST_NULL
    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return EditorNotificationProvider.CONST_NULL
    if (psiFile !is HttpRequestPsiFile) return EditorNotificationProvider.CONST_NULL

    // any stops at the first GRAPHQL request; a file with no request blocks yields false and no
    // banner.
    val hasGraphQLMethod = HttpRequestPsiUtils.getRequestBlocks(psiFile).any {
      it.request.httpMethod == "GRAPHQL"
    }
    if (!hasGraphQLMethod) return EditorNotificationProvider.CONST_NULL

    val pluginId = PluginId.getId(GRAPH_QL_PLUGIN_ID)
    val plugin = PluginManagerCore.getPlugin(pluginId)
    // Three cases: an enabled plugin gives no banner, a known but disabled plugin gives the enable
    // variant, and a null plugin gives the install variant.
    if (plugin != null && plugin.isEnabled) return EditorNotificationProvider.CONST_NULL

    // The function is applied once per file editor, so each editor gets its own panel instance.
    return Function { InstallGraphQLNotification(it, project, plugin, pluginId) }
  }

  private class InstallGraphQLNotification(fileEditor: FileEditor,
                                           project: Project,
                                           descriptor: IdeaPluginDescriptor?,
                                           pluginId: PluginId) : EditorNotificationPanel(fileEditor), Weighted {

    override fun getWeight(): Double = 10.0

    init {
      // A null descriptor means PluginManagerCore does not know the plugin at all, so installation
      // is offered instead of enabling.
      if (descriptor == null) {
        setText(RestClientBundle.message("http.client.graphql.plugin.promote.install.label.text"))
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.install.action.text")) {
          // The callback runs after installation and refreshes banners, so this one disappears
          // once the plugin is enabled.
          installAndEnable(project, setOf(pluginId)) {
            EditorNotifications.getInstance(project).updateAllNotifications()
          }
        }
      } else {
        setText(RestClientBundle.message("http.client.graphql.plugin.promote.enable.label.text"))
        createActionLabel(RestClientBundle.message("http.client.graphql.plugin.promote.enable.action.text")) {
          PluginManagerConfigurable.showPluginConfigurableAndEnable(project, setOf(descriptor))
        }
      }

      // The dismissal is stored in the application-level PropertiesComponent, so it hides the
      // banner in every project.
      createActionLabel(IdeBundle.message("action.Anonymous.text.do.not.show.again")) {
        setDoNotShowAgain(true)
        EditorNotifications.getInstance(project).updateAllNotifications()
      }
    }
  }
}

internal const val GRAPH_QL_PLUGIN_ID = "com.intellij.lang.jsgraphql"

internal fun getPromoteGraphQLPlugin(): Boolean {
  // This registry key must be true for any banner to appear.
  return Registry.`is`("http.client.promote.jsgraphql.plugin")
}

private const val IGNORE_NOTIFICATION = "http.client.graphql.plugin.promote.do.not.show.again"

internal fun getDoNotShowAgain(): Boolean {
  // getBoolean returns false for an unset key, so the banner keeps showing until the user
  // dismisses it.
  return PropertiesComponent.getInstance().getBoolean(IGNORE_NOTIFICATION)
}

internal fun setDoNotShowAgain(value: Boolean) {
  PropertiesComponent.getInstance().setValue(IGNORE_NOTIFICATION, value)
}

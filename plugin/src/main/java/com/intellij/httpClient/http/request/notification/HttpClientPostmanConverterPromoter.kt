/*
 * Shows a promotion link beside a toolbar component that offers to install a plugin, whose id
 * comes from the registry, together with a close button. installTo adds it only when that plugin
 * is not installed and the application-wide hidden flag is unset. Clicking the link installs and
 * enables the plugin, points a balloon at the toolbar button bound to the HTTPClient.Convert
 * action and then hides the promotion. The close button only hides it. Hiding stores the flag at
 * once and moves the Swing removal onto the EDT through the injected coroutine scope.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.icons.AllIcons
import com.intellij.ide.plugins.PluginManager
import com.intellij.ide.util.PropertiesComponent
import com.intellij.lang.LangBundle
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.impl.ActionButton
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.extensions.PluginId
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.MessageType
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.updateSettings.impl.pluginsAdvertisement.PluginsAdvertiser
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.EditorNotifications
import com.intellij.ui.InplaceButton
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.components.ActionLink
import com.intellij.util.ui.JBUI
import java.awt.FlowLayout
import java.awt.Point
import javax.swing.JComponent
import javax.swing.JPanel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Stored through the application-level PropertiesComponent, so hiding the promotion in one project
 * hides it in all projects.
 */
internal const val CONVERTER_PROMOTION = "http.client.postman.converter.promotion.hidden"

internal fun getPluginIdFromRegistry(): String {
  return Registry.stringValue("http.client.promoted.plugin.id")
}

@Service(Service.Level.PROJECT)
class HttpClientPostmanConverterPromoter(private val project: Project, private val scope: CoroutineScope) {
  companion object {
    fun getInstance(project: Project): HttpClientPostmanConverterPromoter {
      return project.getService(HttpClientPostmanConverterPromoter::class.java)
             ?: throw IllegalStateException("Cannot find service " + HttpClientPostmanConverterPromoter::class.java.name +
                                            " in $project (classloader=${HttpClientPostmanConverterPromoter::class.java.classLoader}")
    }
  }

  /**
   * An empty registry value yields null, and pluginInstalled then counts the plugin as installed,
   * so no promotion appears.
   */
  private val pluginId = getPluginIdFromRegistry().takeIf { it.isNotEmpty() }?.let { PluginId.getId(it) }

  private val pluginInstalled: Boolean
    get() = pluginId == null || PluginManager.isPluginInstalled(pluginId)

  private var promotionHidden: Boolean
    get() = PropertiesComponent.getInstance().getBoolean(CONVERTER_PROMOTION, false)
    set(value) {
      PropertiesComponent.getInstance().setValue(CONVERTER_PROMOTION, value)
    }

  private val promotionNeeded: Boolean
    get() = !pluginInstalled && !promotionHidden

  fun installTo(component: JComponent, parentDisposable: Disposable): JComponent {
    // Callers must put the returned component in their layout, because it may be a new wrapper
    // panel holding the original component.
    return if (promotionNeeded) addPromotionLabelTo(component, parentDisposable)
    else component
  }

  private val actionForBalloon: AnAction
    get() {
      return ActionManager.getInstance().getAction("HTTPClient.Convert")
    }

  private fun addPromotionLabelTo(component: JComponent, parentDisposable: Disposable): JComponent {
    // Resolved once when the label is built; notifyAboutConvertAction later compares toolbar
    // buttons against this instance.
    val convertAction = actionForBalloon
    // The outer panel uses zero gaps so the wrapper adds no space around the original component,
    // while the promotion panel keeps 2 px between the link and the close button.
    val parentPanel = JPanel(FlowLayout(FlowLayout.LEFT, 0, 0))
    val promotionPanel = JPanel(FlowLayout(FlowLayout.LEFT, 2, 0))
    val link =
      ActionLink(RestClientBundle.message("http.client.converter.promoter.notification.text")) {
        // pluginId is non-null here, because this link is built only when promotionNeeded is true,
        // and that requires a non-null id.
        PluginsAdvertiser.installAndEnable(null, setOf(pluginId!!), true) {
          // The balloon is shown before the promotion is removed, once installation has finished.
          notifyAboutConvertAction(component, convertAction, parentDisposable)
          hidePromotions(promotionPanel, parentPanel)
        }
      }
    link.setIcon(AllIcons.Ide.Gift, false)
    promotionPanel.add(link)
    promotionPanel.add(InplaceButton(IconButton(
      LangBundle.message("tooltip.hide"), AllIcons.Actions.Close,
      AllIcons.Actions.CloseHovered
    )) {
      hidePromotions(promotionPanel, parentPanel)
    })
    promotionPanel.setBorder(JBUI.Borders.empty())
    parentPanel.add(component)
    parentPanel.add(promotionPanel)
    parentPanel.setBorder(JBUI.Borders.empty())
    return parentPanel
  }

  private fun hidePromotions(promotionPanel: JComponent, parentPanel: JPanel) {
    // The flag is persisted on the calling thread, so installTo stops adding the label even before
    // the EDT task runs.
    promotionHidden = true
    scope.launch(Dispatchers.EDT) {
      parentPanel.remove(promotionPanel)
      parentPanel.repaint()
      // Refreshes every editor notification in the project after the promotion panel is gone.
      EditorNotifications.getInstance(project).updateAllNotifications()
    }
  }

  private fun notifyAboutConvertAction(component: JComponent, convertAction: AnAction, parentDisposable: Disposable) {
    // Only the direct children of the component are searched, and no balloon appears if none of
    // them is bound to the convert action.
    val button = component.components.filterIsInstance<ActionButton>().firstOrNull { button ->
      button.action == convertAction
    }
    if (button != null) {
      val balloon = JBPopupFactory.getInstance()
        .createHtmlTextBalloonBuilder(
          RestClientBundle.message("http.client.converter.promoter.balloon.text"), MessageType.INFO, null
        ).setFadeoutTime(2000)
        .setDisposable(parentDisposable)
        .createBalloon()
      // For a 24×24 button the anchor is (12, 24), the middle of its bottom edge, so the balloon
      // opens just under the button.
      balloon.show(RelativePoint(button, Point(button.width / 2, button.height)), Balloon.Position.below)
    }
  }
}

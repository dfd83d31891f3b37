/*
 * Builds the toolbar shown above an HTTP request file, with request actions, an environment combo
 * box, a converter promotion beside them and an examples link on the right. The panel is the
 * toolbar's target component, so the actions read the current file, a toolbar-V2 flag and the
 * examples label from its getData. The combo reads and writes the selected environment for each
 * file through HttpClientSelectedEnvironments. Its popup lists each environment as a submenu that
 * selects it or opens its public or private file.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataKey
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.ex.ComboBoxAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.Weighted
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.ui.JBUI
import java.awt.BorderLayout
import java.awt.Color
import java.util.function.Consumer
import javax.swing.JComponent
import javax.swing.JLabel
import javax.swing.JPanel

/** Set in the data context of the actions performed on the toolbar above a request file. */
@JvmField
val HTTP_CLIENT_IS_TOOLBAR_V2: DataKey<Boolean> = DataKey.create("HttpClient.IsToolbarV2")

private fun getToolbarBackground(): Color? = null

class HttpClientNotificationPanelV2(project: Project, private val currentFile: VirtualFile, fileEditor: FileEditor) :
  EditorNotificationPanel(fileEditor, getToolbarBackground()), HttpClientNotificationPanel, Weighted {

  /**
   * The same label is shown in the links panel and returned through getData under
   * EXAMPLES_TOOLBAR_HYPERLINK_LABEL, so actions can reach the component that is on screen.
   */
  private val examplesHyperlinkLabel = HttpClientNotificationPanelExamplesHyperlinkLabel(fileEditor,
                                                                                         Consumer(::executeAction),
                                                                                         true)

  override fun getActionPlace(): String = "HttpClient.NotificationPanel"

  init {
    // Drops the components added by the base panel, so only the pieces added below are laid out.
    removeAll()
    border = JBUI.Borders.empty(0, 0)

    val actionManager = ActionManager.getInstance()

    val myGroup = DefaultActionGroup()
    myGroup.addAction(actionManager.getAction("HTTPClient.AddRequest"))
    myGroup.addAction(actionManager.getAction("RESTClient.ShowHistory"))
    myGroup.addSeparator()
    myGroup.addAction(actionManager.getAction("HTTPClientConvertToCurlAndCopy"))
    myGroup.addAction(actionManager.getAction("HTTPClient.Convert"))
    myGroup.addSeparator()
    myGroup.addAction(actionManager.getAction("HTTPClient.RunAll"))
    myGroup.addSeparator()

    // The environment combo comes last, after the RunAll separator.
    myGroup.addAction(EnvironmentChooserAction())

    val toolbar = actionManager.createActionToolbar("HttpClient.NotificationPanel", myGroup, true)
    // With this panel as the target, the toolbar's actions take their data context from getData
    // below.
    toolbar.setTargetComponent(this)
    // The converter promotion, when shown, goes beside the toolbar, whose Convert button its balloon points at.
    add(HttpClientPostmanConverterPromoter.getInstance(project).installTo(toolbar.component, fileEditor), BorderLayout.CENTER)

    val panel = JPanel(BorderLayout())
    panel.add(examplesHyperlinkLabel.component, BorderLayout.CENTER)
    // myLinksPanel comes from EditorNotificationPanel. The examples link is wrapped in its own
    // BorderLayout panel there, and the whole links panel is docked on the east side.
    myLinksPanel.add(panel)
    add(myLinksPanel, BorderLayout.EAST)
  }

  override fun getWeight(): Double = -100.0

  /**
   * Only these three keys are answered here. For any other key this returns null.
   */
  override fun getData(dataId: String): Any? =
    if (HTTP_CLIENT_IS_TOOLBAR_V2.`is`(dataId)) true
    else if (CommonDataKeys.VIRTUAL_FILE.`is`(dataId)) currentFile
    else if (HttpClientDataKeys.EXAMPLES_TOOLBAR_HYPERLINK_LABEL.`is`(dataId)) examplesHyperlinkLabel.component
    else null

  private class EnvironmentChooserAction : ComboBoxAction() {

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    init {
      isSmallVariant = true
    }

    /**
     * With nothing selected the text is the no-environment message. For the select-before-run
     * marker it is that label, and otherwise it is the environment name itself.
     */
    override fun update(e: AnActionEvent) {
      val env = HttpClientSelectedEnvironments.get(e)
      e.presentation.text = when {
        env == null -> RestClientBundle.message("http.request.no.environment.action.text")
        HttpClientSelectedEnvironments.isSelectBeforeRun(env) -> RestClientBundle.message("http.request.select.before.run.action.text")
        else -> env
      }
    }

    override fun shouldShowDisabledActions() = true

    override fun createPopupActionGroup(button: JComponent): DefaultActionGroup {
      val actionManager = ActionManager.getInstance()

      val myGroup = DefaultActionGroup()

      // The null entry always comes first and, when performed, clears the selection.
      myGroup.addAction(EnvironmentAction(null))

      val dataContext = DataManager.getInstance().getDataContext(button)
      val project = dataContext.getData(CommonDataKeys.PROJECT)
      var hasEnvironments = false
      if (project != null) {
        val file = dataContext.getData(CommonDataKeys.PSI_FILE)
        val virtualFile = file?.virtualFile
        // The current selection is placed right after the null entry unless it is the
        // select-before-run marker. It is then skipped in the sorted loop, so it appears only
        // once. For example, with dev selected and the environments prod, dev and local indexed,
        // the popup reads none, dev, local, prod.
        val currentEnv = if (virtualFile != null) {
          val env = HttpClientSelectedEnvironments.getInstance(project).get(virtualFile)
          if (env != null && !HttpClientSelectedEnvironments.isSelectBeforeRun(env)) {
            myGroup.addAction(EnvironmentAction(env))
          }
          env
        }
        else {
          null
        }

        val allEnvironments = HttpRequestIndex.getAllEnvironments(project, file).sorted()
        allEnvironments.forEach { environment ->
          if (currentEnv != environment) {
            myGroup.add(EnvironmentAction(environment))
          }
        }
        // Without a project this stays false, so neither the select-before-run entry nor its
        // separator appears.
        hasEnvironments = allEnvironments.isNotEmpty()
      }

      myGroup.addSeparator()

      // Select-before-run is offered only when at least one indexed environment exists.
      if (hasEnvironments) {
        myGroup.add(object : AnAction(RestClientBundle.message("http.request.select.before.run.action.text")) {
          override fun actionPerformed(e: AnActionEvent) {
            HttpClientSelectedEnvironments.set(e, "")
          }
        })

        myGroup.addSeparator()
      }

      myGroup.addAction(actionManager.getAction("HTTPClientNewEnvironmentFile"))

      return myGroup
    }

    /**
     * Pairs the combo button with a small caption on its west side. labelFor links the caption to
     * the button.
     */
    override fun createCustomComponent(presentation: Presentation, place: String): JComponent {
      val button = createComboBoxButton(presentation)
      val label = JLabel(RestClientBundle.message("http.client.environment.selector.label")).apply {
        font = JBUI.Fonts.toolbarSmallComboBoxFont()
        labelFor = button
      }

      return JPanel(BorderLayout(JBUI.scale(3), 0)).apply {
        add(button, BorderLayout.CENTER)
        add(label, BorderLayout.WEST)
        border = JBUI.Borders.empty(0, 6, 0, 3)
      }
    }
  }

  /**
   * Each entry is a popup group that also performs when clicked, so clicking the entry itself
   * selects env. Its submenu offers an explicit select item and links to the environment files.
   * The null entry gets no children and only clears the selection.
   */
  private class EnvironmentAction(@NlsSafe val env: String?) : DefaultActionGroup() {
    init {
      templatePresentation.setPerformGroup(true)
      templatePresentation.isPopupGroup = true
      templatePresentation.text = env ?: RestClientBundle.message("http.request.no.environment.action.text")

      if (env != null) {
        add(object : AnAction(RestClientBundle.message("http.request.select.environment.action.text")) {
          override fun actionPerformed(e: AnActionEvent) {
            HttpClientSelectedEnvironments.set(e, this@EnvironmentAction.env)
          }
        })
        // The false flag targets the public file names and the true flag the private ones,
        // matching the isPrivate switch in EditEnvFileAction.
        add(EditEnvFileAction(RestClientBundle.message("http.request.navigate.to.public.environment.action.text"), false, env))
        add(EditEnvFileAction(RestClientBundle.message("http.request.navigate.to.private.environment.action.text"), true, env))
      }
    }

    override fun actionPerformed(e: AnActionEvent) {
      HttpClientSelectedEnvironments.set(e, env)
    }
  }
}

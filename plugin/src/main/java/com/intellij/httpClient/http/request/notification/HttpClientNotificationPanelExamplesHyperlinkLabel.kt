/*
 * Builds a hyperlink whose popup lists the bundled example request files and, while a flag says
 * so, a what's-new item. The flag starts false and is filled in asynchronously. The factory is
 * built in a non-blocking read action on the app executor. Then, on the UI thread, its first
 * answer is stored and later changes arrive through a subscription that lasts as long as the file
 * editor. Choosing an item opens a fresh scratch copy of an example or the what's-new file.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.ide.DataManager
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.ui.HyperlinkLabel
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.function.Consumer
import javax.swing.JComponent

/**
 * The "Examples" link on the toolbar above a request file. Its popup opens an example file, requests to the examples
 * server, as a new scratch file and, while what's new is needed, opens the file [HttpClientWhatsNewContentService]
 * writes, after which no link offers it any more. The panel's [executeAction] and [isToolbarV2] are not needed here.
 */
class HttpClientNotificationPanelExamplesHyperlinkLabel(private val fileEditor: FileEditor, executeAction: Consumer<String>,
                                                        isToolbarV2: Boolean) {
  /**
   * Stays false until the read action finishes, so a click before then offers no what's-new item.
   */
  @Volatile
  private var whatsNewNeeded = false

  val component: JComponent = HyperlinkLabel(RestClientBundle.message("http.client.examples.link.text")) { showPopup() }

  init {
    ReadAction.nonBlocking<HttpClientWhatsNeededPropertyFactory> { HttpClientNotificationWhatsNewService.whatsNewNeededPropertyFactory }
      .finishOnUiThread(ModalityState.any()) { factory ->
        whatsNewNeeded = factory.isNeeded
        // The file editor is the parent disposable, so the subscription ends when the editor is
        // disposed.
        factory.subscribe(fileEditor) { whatsNewNeeded = it }
      }
      .submit(AppExecutorUtil.getAppExecutorService())
  }

  private fun showPopup() {
    val project = DataManager.getInstance().getDataContext(component).getData(CommonDataKeys.PROJECT) ?: return
    val whatsNew = RestClientBundle.message("http.client.whats.new.action.text")
    // Items are the localized titles in EXAMPLES' insertion order, with the what's-new title last
    // only when it is needed.
    val items = EXAMPLES.keys.map { RestClientBundle.message(it) } + listOfNotNull(whatsNew.takeIf { whatsNewNeeded })
    val step = object : BaseListPopupStep<String>(RestClientBundle.message("http.client.examples.popup.title"), items) {
      override fun onChosen(selectedValue: String, finalChoice: Boolean): PopupStep<*>? {
        // Items are plain strings, so the choice is found by comparing text: first against the
        // what's-new title, then against each example's localized title.
        if (selectedValue == whatsNew) openWhatsNew(project)
        else EXAMPLES.entries.first { RestClientBundle.message(it.key) == selectedValue }.let { openExample(project, it.value) }
        return FINAL_CHOICE
      }
    }
    JBPopupFactory.getInstance().createListPopup(step).showUnderneathOf(component)
  }

  private fun openExample(project: Project, fileName: String) {
    // A missing resource makes the choice do nothing.
    val text = javaClass.getResource("/examples/$fileName")?.readText() ?: return
    // create_new_always makes a new scratch file on every choice instead of reusing an earlier
    // copy.
    val file = ScratchRootType.getInstance().createScratchFile(project, fileName, HttpRequestLanguage, text,
                                                              ScratchFileService.Option.create_new_always) ?: return
    FileEditorManager.getInstance(project).openFile(file, true)
  }

  private fun openWhatsNew(project: Project) {
    val file = HttpClientWhatsNewContentService.getInstance().getWhatsNewFile() ?: return
    FileEditorManager.getInstance(project).openFile(file, true)
    // Marked as not needed only after the file was found and opened, so a null file leaves the
    // item on offer.
    HttpClientNotificationWhatsNewService.getInstance().whatsNewIsNotNeededAnymore()
  }

  private companion object {
    /** The example files of the popup (resources under `/examples`) by the key of their name. */
    val EXAMPLES = linkedMapOf("http.client.examples.graphql" to "graphql-requests.http",
                               "http.client.examples.websocket" to "websocket-requests.http")
  }
}

/*
 * Shows a file's contents as HTML in an embedded JCEF browser inside an editor tab. The browser is
 * built with its own client and loaded once during construction. That same browser backs both the
 * tab component and the HtmlPreviewBrowserActions given to the navigation actions. The tab toolbar
 * offers three actions looked up by id. Editor state, modification and property listeners are not
 * tracked.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.fileEditor.FileEditorState
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.jcef.JBCefApp
import com.intellij.ui.jcef.JBCefBrowser
import java.beans.PropertyChangeListener
import javax.swing.JComponent

class HtmlPreviewFileEditor(
  private val previewFile: VirtualFile
) : UserDataHolderBase(), FileEditor {

  /**
   * Starts on a blank page so nothing shows before loadHTML runs in init.
   */
  private val myCefBrowser = JBCefBrowser.createBuilder()
    .setUrl("about:blank")
    .setClient(JBCefApp.getInstance().createClient())
    .setEnableOpenDevToolsMenuItem(true)
    .build()

  /**
   * Assigned in init before any other step, so callers always see a non-null value.
   */
  val htmlPreviewBrowserActions: HtmlPreviewBrowserActions

  init {
    htmlPreviewBrowserActions = HtmlPreviewBrowserActions(myCefBrowser)
    // The client was made for this browser alone, so it goes with it.
    Disposer.register(myCefBrowser, myCefBrowser.jbCefClient)

    myCefBrowser.setPageBackgroundColor("white")
    // Here `file` is getFile(), so this reads previewFile. The bytes are decoded as UTF-8 and
    // loaded in full at construction; later changes to the file are not picked up.
    val htmlContent = file.contentsToByteArray().decodeToString()
    myCefBrowser.loadHTML(htmlContent)
  }

  /**
   * Releases the browser and its client. Without this the embedded browser would outlive the editor tab.
   */
  override fun dispose() {
    Disposer.dispose(myCefBrowser)
  }

  override fun getFile(): VirtualFile {
    return previewFile
  }

  override fun getComponent(): JComponent {
    return myCefBrowser.component
  }

  /**
   * Returning null means no inner component asks for focus when the tab opens.
   */
  override fun getPreferredFocusedComponent(): JComponent? {
    return null
  }

  override fun getName(): String {
    return RestClientBundle.message("rest.client.show.html.preview.editor.name")
  }

  /**
   * State is ignored, so reopening a tab starts from the loaded HTML again.
   */
  override fun setState(state: FileEditorState) {
  }

  override fun isModified(): Boolean {
    return false
  }

  override fun isValid(): Boolean {
    return true
  }

  override fun addPropertyChangeListener(listener: PropertyChangeListener) {
  }

  override fun removePropertyChangeListener(listener: PropertyChangeListener) {
  }

  /**
   * A new group is built on each call from the action ids exactly as registered; an id that is not
   * registered yields a null entry.
   */
  override fun getTabActions(): ActionGroup {
    val actionManager = ActionManager.getInstance()

    return DefaultActionGroup(
      actionManager.getAction("HTTPClient.PreviewHtml.OpenDevTools"),
      actionManager.getAction("\$HTTPClient.PreviewHtml.NavigateBack"),
      actionManager.getAction("\$HTTPClient.PreviewHtml.NavigateForward")
    )
  }
}

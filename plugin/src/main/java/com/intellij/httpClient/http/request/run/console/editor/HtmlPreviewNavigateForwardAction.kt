/*
 * Steps the HTML preview browser one page forward in its history.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HtmlPreviewNavigateForwardAction : AnAction() {

  override fun actionPerformed(e: AnActionEvent) {
    val editor = getHtmlPreviewFileEditor(e) ?: return
    editor.htmlPreviewBrowserActions.goForward()
  }

  override fun update(e: AnActionEvent) {
    val editor = getHtmlPreviewFileEditor(e)
    // Enabled only when a preview editor is found for the event and its browser has a later page
    // to return to.
    e.presentation.isEnabled = editor != null && editor.htmlPreviewBrowserActions?.canGoForward() == true
  }

  /**
   * Update runs off the UI thread and only reads browser history state.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}

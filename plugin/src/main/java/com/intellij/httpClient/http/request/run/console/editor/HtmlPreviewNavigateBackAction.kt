/*
 * Steps the HTML preview browser one page back in its history.
 */
package com.intellij.httpClient.http.request.run.console.editor

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent

class HtmlPreviewNavigateBackAction : AnAction() {

  override fun update(e: AnActionEvent) {
    val editor = getHtmlPreviewFileEditor(e)
    // Enabled only when a preview editor is found for the event and its browser has an earlier
    // page.
    e.presentation.isEnabled = editor != null && editor.htmlPreviewBrowserActions?.canGoBack() == true
  }

  override fun actionPerformed(e: AnActionEvent) {
    val editor = getHtmlPreviewFileEditor(e) ?: return
    editor.htmlPreviewBrowserActions.goBack()
  }

  /**
   * Update runs off the UI thread and only reads browser history state.
   */
  override fun getActionUpdateThread() = ActionUpdateThread.BGT
}

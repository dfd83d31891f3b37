package com.intellij.httpClient.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopup

/**
 * Where the HTTP client's popups are shown.
 */
object HttpClientPopups {
  /** Shows popup in the editor, next to the caret. */
  @JvmStatic
  fun showInBestPosition(popup: JBPopup, project: Project, editor: Editor) {
    popup.showInBestPositionFor(editor)
  }
}

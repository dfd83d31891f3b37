package com.intellij.httpClient.actions.copyPaste

import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys

/**
 * The toolbar's (and the menus') form of the cURL intention: copies the request at the caret as a
 * `curl` command.
 */
class HttpRequestConvertToCurlAndCopyAction : AnAction(), HttpRequestCopyAsCurlBaseAction by HttpRequestCopyAsCurlBaseActionImpl() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.EDITOR) != null && e.getData(CommonDataKeys.PSI_FILE) is HttpRequestPsiFile
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    val file = e.getData(CommonDataKeys.PSI_FILE) ?: return
    val element = file.findElementAt(editor.caretModel.offset) ?: return
    invokeAction(project, editor, element)
  }
}

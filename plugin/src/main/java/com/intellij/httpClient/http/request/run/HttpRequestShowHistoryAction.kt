/*
 * Opens the run log kept by the history manager in an editor and gives it focus.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.vfs.LocalFileSystem

/** Opens the log of the project's runs, which the history keeps (`RESTClient.ShowHistory`). */
class HttpRequestShowHistoryAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    // Nothing opens when the project has no base folder.
    val logFile = HttpRequestHistoryManager.getInstance(project).logFile ?: return
    // The refresh lets the file system see a log that was just written to disk; if no run has been
    // logged yet, this returns null and nothing opens.
    val file = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(logFile) ?: return
    FileEditorManager.getInstance(project).openFile(file, true)
  }
}

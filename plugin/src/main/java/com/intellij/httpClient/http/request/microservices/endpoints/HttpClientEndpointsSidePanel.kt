/*
 * Shows the requests generated for endpoints in an editor of an in-memory HTTP request file placed
 * in a Swing panel. showEditor must run first: it opens the file and sets the lateinit editor, and
 * addRequests then overwrites that editor's text inside a write command.
 */
package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.requestTexts
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.microservices.endpoints.EndpointsViewDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.testFramework.LightVirtualFile
import javax.swing.JPanel

/** The endpoints selected in the Endpoints view. */
internal fun getSelectedHttpUrlTargetInfo(dataContext: DataContext) = dataContext.getData(EndpointsViewDataKeys.SELECTED_URL_TARGETS).orEmpty()

/** The HTTP Client tab beside the Endpoints view: an editor of the requests for the selected endpoints. */
internal class HttpClientEndpointsSidePanel(val project: Project) {
  val component: JPanel = JPanel()

  lateinit var myHttpClientEditor: TextEditor

  /** The tab marks nothing in its editor. */
  fun removeHighlighters() {
  }

  fun showEditor() {
    val file = LightVirtualFile("endpoints.http", HttpRequestLanguage, "")
    // Opens the file without focusing it and keeps the first text editor returned; first() throws
    // if none of the opened editors is a TextEditor.
    myHttpClientEditor = FileEditorManager.getInstance(project).openFile(file, false).filterIsInstance<TextEditor>().first()
    component.add(myHttpClientEditor.component)
  }

  fun addRequests(generationRequests: List<HttpRequestUrlsGenerationRequest>) {
    WriteCommandAction.runWriteCommandAction(project, null, null, Runnable {
      // Replaces the whole document rather than appending. Each generation request may yield
      // several texts, and all of them are joined with a `###` line, e.g. texts A and B give
      // "A\n\n###\n\nB"; an empty list clears the document.
      myHttpClientEditor.editor.document.setText(generationRequests.flatMap { it.requestTexts() }.joinToString("\n\n###\n\n"))
    })
  }
}

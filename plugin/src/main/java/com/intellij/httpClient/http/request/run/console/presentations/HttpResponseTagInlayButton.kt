/*
 * Builds a console inlay renderer: a small rounded label that, when clicked, inserts a `# tag`
 * line just above the request in its file, commits the PSI and saves the document. The edit runs
 * inside a write action; if the pointer no longer resolves or the file has no document, an error
 * balloon with the hint is shown instead and nothing is edited.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestNotifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.SmartPsiElementPointer

/**
 * A button "Add TAG" in the console: it puts `# TAG` on a line of its own above the request and saves the file; when
 * the request is gone, it shows [errorHint] instead.
 */
internal fun addTagInlayButton(editor: Editor, requestPointer: SmartPsiElementPointer<HttpRequest>, tag: String, errorHint: String): EditorCustomElementRenderer {
  val factory = PresentationFactory(editor)
  val text = factory.smallText(RestClientBundle.message("http.request.add.tag.button.text", tag))
  // The click handler ignores both of its arguments; it only needs the pointer and tag captured
  // here.
  return PresentationRenderer(factory.referenceOnHover(factory.roundWithBackground(text)) { _, _ ->
    val project = requestPointer.project
    ApplicationManager.getApplication().runWriteAction {
      val request = requestPointer.element
      val document = request?.let { PsiDocumentManager.getInstance(project).getDocument(it.containingFile) }
      if (request == null || document == null) {
        HttpRequestNotifications.showErrorBalloon(project, tag, errorHint)
        return@runWriteAction
      }
      // Inserting at the request's start offset pushes the request down; for tag "TAG" at offset
      // 120, six characters go in and the request now starts at 126.
      document.insertString(request.textRange.startOffset, "# $tag\n")
      // The document is committed so the PSI matches it before the file is saved.
      PsiDocumentManager.getInstance(project).commitDocument(document)
      FileDocumentManager.getInstance().saveDocument(document)
    }
  })
}

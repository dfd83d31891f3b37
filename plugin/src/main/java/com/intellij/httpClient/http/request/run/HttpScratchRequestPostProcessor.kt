package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.ApplicationManager
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.SmartPsiElementPointer
import java.nio.file.Path

/**
 * For a request run from a scratch file: a `<> file` line naming the saved response goes below the request, so the
 * scratch keeps a link to each of its responses.
 */
class HttpScratchRequestPostProcessor(private val request: SmartPsiElementPointer<HttpRequest>) : HttpRequestPostProcessor {
  override fun process(responseFile: Path?) {
    if (responseFile == null) return
    val application = ApplicationManager.getApplication()
    application.invokeLater {
      val element = request.element ?: return@invokeLater
      val documentManager = PsiDocumentManager.getInstance(element.project)
      val document = documentManager.getDocument(element.containingFile) ?: return@invokeLater
      application.runWriteAction {
        document.insertString(element.textRange.endOffset, "\n\n<> $responseFile")
        documentManager.commitDocument(document)
      }
    }
  }
}

/*
 * Shows a PDF response body as an inline preview in the HTTP client console. It waits for the
 * downloaded binary content, wraps that file in a PdfPreviewFile and embeds an
 * HtmlPreviewFileEditor for it in the printer output. The Swing parts are built on the EDT, and
 * the panel takes its width from the console editor and a fixed height.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.editor.HtmlPreviewFileEditor
import com.intellij.openapi.application.EDT
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer

import java.awt.Dimension

import kotlin.math.max

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class HttpInplacePdfResponsePresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpInplaceResponseWithEmbedContentPresentation(response, request, withCookieJar) {

  init {
    // Building this with a body that isPdf rejects throws IllegalStateException, so callers test
    // isPdf first.
    check(isPdf(response.body))
  }

  companion object {
    const val PDF_RESOURCE_PATH = "preview/pdf/"
  }

  override suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType) {
    // The preview is shown only when the body carries both an extension and a file type hint
    val fileExtensionHint = body.fileHint?.fileExtensionHint ?: return
    val fileTypeHint = body.fileHint?.fileTypeHint ?: return

    val pdfFile = (body as CommonClientResponseBody.Binary).awaitForContent(
      printer,
      response::responseFile
    ).fileWithContent

    val previewFile = PdfPreviewFile(pdfFile)

    // The editor and its component are created on the EDT, after the content wait above has
    // finished.
    withContext(Dispatchers.EDT) {
      val previewEditor = HtmlPreviewFileEditor(previewFile)
      printer.addInlineEmbeddedComponent(MyPdfPreview(previewEditor), previewEditor)
    }
  }

  private class MyPdfPreview(
    val previewEditor: HtmlPreviewFileEditor,
  ) : HttpResponsePreview() {
    companion object {
      private const val HEIGHT = 600
    }

    init {
      add(previewEditor.component)
      isOpaque = false
    }

    /**
     * Width follows the console editor with a floor of 200 and height is fixed, so a calculated
     * 150 gives 200x600. With no editor the size stays 0x0.
     */
    override fun getPreferredSize(): Dimension {
      val size = Dimension()
      editor?.let { editor ->
        size.width = max(calculateWidth(editor), 200)
        size.height = HEIGHT

        previewEditor.component.preferredSize = size
      }

      return size
    }
  }
}

fun isPdf(body: CommonClientResponseBody): Boolean {
  // A missing file hint, a missing type hint or a non-binary body all yield false.
  return body is CommonClientResponseBody.Binary && body.fileHint?.fileTypeHint?.let { ft -> ft is PdfFileType } ?: false
}

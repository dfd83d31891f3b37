/*
 * Adds a clickable preview link to the console output when the printer supports previews and the
 * response body is HTML. It prints a separating space, then registers a zero-width inline element
 * whose renderer is built separately for each editor. The renderer reads the preview file from
 * that editor's user data and, when clicked, opens the HTML preview in the request's project.
 */
package com.intellij.httpClient.http.request.run.console.presentations

import com.intellij.codeInsight.hints.presentation.PresentationFactory
import com.intellij.codeInsight.hints.presentation.PresentationRenderer
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.HttpResponseCustomPresentation
import com.intellij.httpClient.http.request.run.console.HttpSingleResponseConsole
import com.intellij.httpClient.http.request.run.console.presentations.inPlace.HttpInplaceSucceedResponsePresentation
import com.intellij.openapi.editor.Editor
import com.intellij.psi.SmartPsiElementPointer

/**
 * Presents "Preview as HTML" button
 */
class HttpResponseFilePathPresentation : HttpResponseCustomPresentation {
  /**
   * The order value decides where this presentation is printed relative to the other custom
   * presentations.
   */
  override val order: HttpResponseCustomPresentation.Order = HttpResponseCustomPresentation.Order.AFTER_FILE_PATH

  override fun print(
    response: CommonClientResponse,
    requestPointer: SmartPsiElementPointer<HttpRequest>,
    printer: HttpClientMessagePrinter,
  ) {
    if (printer.isPreviewSupported && HttpInplaceSucceedResponsePresentation.isHtml(response.body)) {
      printer.print(" ", ConsoleViewContentType.NORMAL_OUTPUT)
      // If the editor has no preview file stored under the key, the factory returns null and
      // nothing is drawn in that editor.
      printer.addInlineElementOnCurrentPosition(widthInPixels = 0) { editor: Editor ->
        val previewFile = editor.getUserData(HttpSingleResponseConsole.HTTP_PREVIEW_FILE_DATA_KEY) ?: return@addInlineElementOnCurrentPosition null
        with(PresentationFactory(editor)) {
          // The base is a small rounded label that behaves as a link on hover; the click handler
          // ignores both of its arguments.
          val presentation = referenceOnHover(
            base = roundWithBackground(smallText(RestClientBundle.message("action.\$HTTPClient.PreviewHtml.text"))),
            onClick = { _, _ ->
              HttpSingleResponseConsole.openHtmlPreview(previewFile, requestPointer.project)
            },
          )
          PresentationRenderer(presentation)
        }
      }
    }
  }
}

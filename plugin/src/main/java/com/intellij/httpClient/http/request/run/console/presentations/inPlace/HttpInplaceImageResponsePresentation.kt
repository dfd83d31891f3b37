/*
 * Embeds an image response directly in the console by wrapping the body in a virtual file and
 * hosting an image editor component inline. Construction fails unless the body is a Text or Binary
 * body whose file-type hint is ImageFileType or SvgFileType. addEmbedContent builds the file,
 * passing Binary bodies through awaitForContent first, then creates the editor and switches to the
 * EDT to insert the preview panel. The panel sizes itself from the image bounds, the zoom read at
 * creation, the scroll bar width and the toolbar height, and caps its height at half its width.
 */
package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.console.HttpClientMessagePrinter
import com.intellij.httpClient.http.request.run.console.MyBinaryVirtualFile
import com.intellij.openapi.actionSystem.ActionToolbar
import com.intellij.openapi.actionSystem.impl.ActionToolbarImpl
import com.intellij.openapi.application.EDT
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.ComponentUtil
import java.awt.Dimension
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.intellij.images.editor.impl.ImageEditorImpl
import org.intellij.images.fileTypes.impl.ImageFileType
import org.intellij.images.fileTypes.impl.SvgFileType

/**
 * Presents the response inline by embedding an [ImageEditorImpl]
 */
class HttpInplaceImageResponsePresentation(
  response: CommonClientResponse,
  request: SmartPsiElementPointer<HttpRequest>,
  withCookieJar: Boolean,
) : HttpInplaceResponseWithEmbedContentPresentation(response, request, withCookieJar) {
  init {
    // Throws IllegalStateException for a non-image body; isImage in the companion decides.
    check(isImage(body))
  }

  override suspend fun addEmbedContent(project: Project, printer: HttpClientMessagePrinter, fileType: FileType) {
    // Both hints are required; if either is missing, the method returns without embedding
    // anything.
    val fileExtensionHint = body.fileHint?.fileExtensionHint ?: return
    val fileTypeHint = body.fileHint?.fileTypeHint ?: return

    val virtualFile = when (val body = body) {
      is CommonClientResponseBody.Binary -> {
        // awaitForContent receives the body, the printer and a getter for the current response
        // body, and its fileWithContent becomes the inner file.
        val contentBody = awaitForContent(body, printer, response::body)
        MyBinaryVirtualFile(
          innerFile = contentBody.fileWithContent,
          fileType = fileType,
          fileExtensionHint = fileExtensionHint
        )
      }
      is CommonClientResponseBody.Text -> {
        // Text bodies become an in-memory file named from the extension hint, e.g. a hint of svg
        // gives tmp.svg.
        LightVirtualFile(
          /* name = */ "tmp.$fileExtensionHint",
          /* fileType = */ fileTypeHint,
          /* text = */ body.content
        )
      }
      else -> error("Must be an image")
    }

    val imageEditor = ImageEditorImpl(project, virtualFile, false, true)
    // Swing components are inserted on the event dispatch thread, so the embedding is done under
    // Dispatchers.EDT.
    withContext(Dispatchers.EDT) {
      showImagePreview(printer, imageEditor)
    }
  }

  private fun showImagePreview(printer: HttpClientMessagePrinter, imageEditor: ImageEditorImpl) {
    printer.addInlineEmbeddedComponent(MyImagePreview(imageEditor), imageEditor)
  }

  private class MyImagePreview(private val imageEditor: ImageEditorImpl) : HttpResponsePreview() {
    private val zoomFactor: Double

    init {
      add(imageEditor.getComponent())
      // Zoom is read only once here, so later zoom changes in the editor do not alter the computed
      // sizes.
      zoomFactor = imageEditor.getZoomModel().getZoomFactor()
    }

    override fun updateUI() {
      super.updateUI()
      // Opacity is reset after every look-and-feel update so the console background shows through.
      isOpaque = false
    }

    /**
     * Without an attached editor, the preferred size stays 0 by 0.
     */
    override fun getPreferredSize(): Dimension {
      val size = Dimension()
      val editor = editor
      if (editor != null) {
        size.width = calculateWidth(editor)
        size.height = calculateHeightForWidth(editor, size.width)
      }
      return size
    }

    override fun doLayout() {
      val parent = getParent() ?: return

      // The child is laid out at least 200 px wide, even when the parent is narrower.
      val width = max(parent.width, 200) // adjust image component as if we had some reasonable width
      val editor = editor
      val height = if (editor != null) calculateHeightForWidth(editor, width) else 0
      getComponent(0).setBounds(0, 0, width, height)
    }

    /**
     * The image is scaled down to the available width but never up, then insets and toolbar height
     * are added and the result is capped at half the width. Example: an 800x600 image at zoom 1
     * with width 424 and a 20 px scroll bar gives scale (424-4-20)/800 = 0.5, so 300+4+30 for the
     * toolbar = 334, capped at 212.
     */
    private fun calculateHeightForWidth(editorImpl: EditorImpl, width: Int): Int {
      // Returns 0 when the document reports no image bounds.
      val imageBounds = imageEditor.getDocument().getBounds() ?: return 0

      val imageHeight = imageBounds.height * zoomFactor
      val vsbWidth = editorImpl.getScrollPane().getVerticalScrollBar().getWidth()

      // scale: 0.0 to 1.0
      val scale = ((width - MY_TOOLBAR_INSETS_GUESS - vsbWidth) / (imageBounds.width * zoomFactor))
        .coerceIn(0.0, 1.0)

      // reduce the size if necessary
      val maxHeight = width / 2

      // Toolbar height comes from the first ActionToolbarImpl inside the editor component; if
      // there is none, the minimum navbar button height plus 8 is used.
      return min(
        ceil(imageHeight * scale).toInt() + MY_TOOLBAR_INSETS_GUESS + (ComponentUtil.findComponentsOfType(imageEditor.getComponent(), ActionToolbarImpl::class.java)
          .firstOrNull()
        ?.preferredSize
          ?.height
        ?: (ActionToolbar.NAVBAR_MINIMUM_BUTTON_SIZE.height + 8)),
        maxHeight
      )
    }

    companion object {
      private const val MY_TOOLBAR_INSETS_GUESS = 4
    }
  }

  companion object {
    /**
     * Only Text and Binary bodies hinted as ImageFileType or SvgFileType count as images; a
     * missing hint or any other body type gives false.
     */
    @JvmStatic
    fun isImage(body: CommonClientResponseBody): Boolean = when (body) {
      is CommonClientResponseBody.Text, is CommonClientResponseBody.Binary ->
        when (body.fileHint?.fileTypeHint) {
          is ImageFileType, is SvgFileType -> true
          else -> false
        }
      else -> false
    }
  }
}

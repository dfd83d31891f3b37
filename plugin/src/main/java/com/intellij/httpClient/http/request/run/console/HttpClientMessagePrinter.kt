package com.intellij.httpClient.http.request.run.console

import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.fileTypes.FileType
import javax.swing.JComponent

/** Where a response presentation prints: text, inlays at the end of the output, and Swing components shown in it. */
interface HttpClientMessagePrinter {
  /** Whether an HTML body can be previewed from this output. */
  val isPreviewSupported: Boolean

  fun print(text: String, contentType: ConsoleViewContentType)

  /** Prints [text] as text of [fileType]. */
  fun printAsFileType(text: String, fileType: FileType) = print(text, ConsoleViewContentType.NORMAL_OUTPUT)

  /** An inlay at the end of the output, made by [factory] for the output's editor; a null renderer adds none. */
  fun addInlineElementOnCurrentPosition(widthInPixels: Int, factory: (Editor) -> EditorCustomElementRenderer?)

  /** [component] shown at the end of the output, until [disposable] is disposed. */
  fun addInlineEmbeddedComponent(component: JComponent, disposable: Disposable)
}

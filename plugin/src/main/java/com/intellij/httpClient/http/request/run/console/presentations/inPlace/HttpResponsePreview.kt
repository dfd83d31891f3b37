package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.openapi.editor.impl.EditorImpl
import javax.swing.JPanel
import kotlin.math.max

/** A view shown in the console's output; it sizes itself by the console's [editor], set when it is shown. */
abstract class HttpResponsePreview : JPanel() {
  var editor: EditorImpl? = null

  /** The width [editor] has for the view: its visible width without the vertical scroll bar. */
  fun calculateWidth(editor: EditorImpl): Int =
    max(editor.scrollPane.viewport.width - editor.scrollPane.verticalScrollBar.width, 0)
}

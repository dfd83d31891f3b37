// Stand-in for the host IDE API: draws an inlay presentation; shows as the presentation's text.
package com.intellij.codeInsight.hints.presentation

import com.intellij.openapi.editor.EditorCustomElementRenderer

class PresentationRenderer(val presentation: InlayPresentation) : EditorCustomElementRenderer {
  override fun toString(): String = presentation.toString()
}

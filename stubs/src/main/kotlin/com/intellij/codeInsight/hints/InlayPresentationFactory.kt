// Stand-in for the host IDE API: makes inlay presentations. The stand-in's presentations are text with click
// handlers: a presentation shows as its text (toString) and passes a click to the handlers it holds.
package com.intellij.codeInsight.hints

import com.intellij.codeInsight.hints.presentation.InlayPresentation
import java.awt.Point
import java.awt.event.MouseEvent

interface InlayPresentationFactory {
  fun text(text: String): InlayPresentation

  fun interface ClickListener {
    fun onClick(event: MouseEvent, translated: Point)
  }
}

// Stand-in for the host IDE API: what an inlay shows; here its text (toString) and what a click on it does.
package com.intellij.codeInsight.hints.presentation

import java.awt.Point
import java.awt.event.MouseEvent

interface InlayPresentation {
  fun mouseClicked(event: MouseEvent, translated: Point) {}
}

/** A presentation that shows [text]. */
internal class TextInlayPresentation(private val text: String) : InlayPresentation {
  override fun toString(): String = text
}

/** A presentation that shows [base] and passes clicks on to it. */
internal open class DelegateInlayPresentation(private val base: InlayPresentation) : InlayPresentation {
  override fun mouseClicked(event: MouseEvent, translated: Point) = base.mouseClicked(event, translated)

  override fun toString(): String = base.toString()
}

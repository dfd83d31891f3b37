// Stand-in for the host IDE API: a presentation with two states, each made anew when shown; flipping rebuilds it.
package com.intellij.codeInsight.hints.presentation

import java.awt.Point
import java.awt.event.MouseEvent

class BiStatePresentation(
  private val first: () -> InlayPresentation,
  private val second: () -> InlayPresentation,
  initiallyFirstEnabled: Boolean,
) : InlayPresentation {
  private var isFirst = initiallyFirstEnabled
  private var current = if (isFirst) first() else second()

  fun flipState() {
    isFirst = !isFirst
    current = if (isFirst) first() else second()
  }

  override fun mouseClicked(event: MouseEvent, translated: Point) = current.mouseClicked(event, translated)

  override fun toString(): String = current.toString()
}

// Stand-in for the host IDE API: the inlay presentations of an editor: text, a rounded background (shown as the text
// it holds) and a reference that runs its handler when clicked.
package com.intellij.codeInsight.hints.presentation

import com.intellij.codeInsight.hints.InlayPresentationFactory
import com.intellij.openapi.editor.Editor
import java.awt.Point
import java.awt.event.MouseEvent

class PresentationFactory(private val editor: Editor) : InlayPresentationFactory {
  override fun text(text: String): InlayPresentation = TextInlayPresentation(text)

  fun smallText(text: String): InlayPresentation = TextInlayPresentation(text)

  fun roundWithBackground(base: InlayPresentation): InlayPresentation = DelegateInlayPresentation(base)

  fun referenceOnHover(base: InlayPresentation, onClick: InlayPresentationFactory.ClickListener): InlayPresentation =
    object : DelegateInlayPresentation(base) {
      override fun mouseClicked(event: MouseEvent, translated: Point) = onClick.onClick(event, translated)
    }
}

// Stand-in for the host IDE API: how a tree node is shown: its text, or the text pieces added to it (icons are not shown).
package com.intellij.ide.projectView

import com.intellij.ui.SimpleTextAttributes
import javax.swing.Icon

class PresentationData(val presentableText: String?) {
  val coloredText = mutableListOf<Pair<String, SimpleTextAttributes>>()

  fun addText(text: String, attributes: SimpleTextAttributes) {
    coloredText += text to attributes
  }

  fun setIcon(icon: Icon?) {
  }
}

// Stand-in for the host IDE API: the style of a piece of tree text; here only its name.
package com.intellij.ui

class SimpleTextAttributes private constructor(private val name: String) {
  override fun toString(): String = name

  companion object {
    @JvmField
    val REGULAR_ATTRIBUTES = SimpleTextAttributes("regular")

    @JvmField
    val GRAYED_ATTRIBUTES = SimpleTextAttributes("grayed")
  }
}

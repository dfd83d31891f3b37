// Stand-in for the host IDE API: a string put together from pieces of PSI elements (each piece with the
// element it comes from and its range there), and the rule that says where such a string may be split.
package com.intellij.psi.util

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement

/** A piece of a [PartiallyKnownString]: [value] is the text of [range] in [host]. */
class StringEntry(val value: String, val host: PsiElement, val range: TextRange)

class PartiallyKnownString(val segments: List<StringEntry>) {
  constructor(text: String, host: PsiElement, range: TextRange) : this(listOf(StringEntry(range.substring(text), host, range)))
}

/** Decides whether a string may be split at [currentPos] (the previous split was at [lastSplit]). */
interface SplitEscaper {
  fun filter(lastSplit: Int, currentPos: Int): Boolean

  object AcceptAll : SplitEscaper {
    override fun filter(lastSplit: Int, currentPos: Int): Boolean = true
  }
}

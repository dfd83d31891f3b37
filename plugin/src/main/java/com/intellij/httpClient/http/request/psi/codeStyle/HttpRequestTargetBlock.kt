/*
 * Formats the target URL of an HTTP request. Host, port, scheme and separator tokens become plain
 * segment blocks. The absolute path gets its own block. The query block also receives the shared
 * formatting info, so parameter wrapping and spacing reach it.
 */
package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Block
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.*
import com.intellij.lang.ASTNode

internal class HttpRequestTargetBlock(node: ASTNode, private val info: HttpRequestFormattingInfo) : HttpRequestBaseBlock(node) {

  override fun isLeaf(): Boolean = false

  override fun getWrap(): Wrap? = null

  /**
   * Any other child type falls back to the base block's own choice.
   */
  override fun createBlock(node: ASTNode): Block {
    return when (node.elementType) {
      HOST,
      PORT,
      SCHEME,
      SCHEME_SEPARATOR,
      SEPARATOR,
      QUESTION          ->
        HttpRequestSegmentBlock(node)
      PATH_ABSOLUTE     ->
        HttpRequestPathAbsoluteBlock(node)
      QUERY             ->
        HttpRequestQueryBlock(node, info)
      else              -> super.createBlock(node)
    }
  }

  /**
   * Returning null sets no spacing rule between URL parts, so this block adds none of its own.
   */
  override fun getSpacing(child1: Block?, child2: Block): Spacing? = null
}

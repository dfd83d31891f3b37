package com.intellij.httpClient.http.request.psi.codeStyle

import com.intellij.formatting.Block
import com.intellij.formatting.FormattingContext
import com.intellij.formatting.FormattingModel
import com.intellij.formatting.FormattingModelBuilder
import com.intellij.formatting.FormattingModelProvider
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.AND
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.FORM_URLENCODED_BODY
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.REQUEST_TARGET
import com.intellij.lang.ASTNode
import com.intellij.psi.TokenType
import com.intellij.psi.formatter.common.AbstractBlock

/** Builds the formatting model of a request file: [HttpRequestBlock]s over its tree. */
class HttpRequestFormattingModelBuilder : FormattingModelBuilder {
  override fun createModel(formattingContext: FormattingContext): FormattingModel {
    val file = formattingContext.containingFile
    val settings = formattingContext.codeStyleSettings
    return FormattingModelProvider.createFormattingModelForPsiFile(file, HttpRequestBlock(file.node, HttpRequestFormattingInfo(settings)), settings)
  }
}

/** A block of one node; its sub-blocks are those of the node's children that are not whitespace. */
internal open class HttpRequestBaseBlock(node: ASTNode, wrap: Wrap? = null) : AbstractBlock(node, wrap, null) {
  override fun buildChildren(): List<Block> =
    generateSequence(myNode.firstChildNode) { it.treeNext }
      .filter { it.elementType != TokenType.WHITE_SPACE && it.textLength > 0 }
      .map(::createBlock)
      .toList()

  protected open fun createBlock(node: ASTNode): Block = HttpRequestBaseBlock(node)

  override fun getIndent(): Indent? = Indent.getNoneIndent()

  override fun getSpacing(child1: Block?, child2: Block): Spacing? = null

  override fun isLeaf(): Boolean = myNode.firstChildNode == null
}

/** A block outside the request target: the spacing rules of a form body apply, and its `&`s wrap as the settings say. */
internal class HttpRequestBlock(node: ASTNode, private val info: HttpRequestFormattingInfo, wrap: Wrap? = null) : HttpRequestBaseBlock(node, wrap) {
  override fun createBlock(node: ASTNode): Block = when {
    node.elementType == REQUEST_TARGET -> HttpRequestTargetBlock(node, info)
    node.elementType == AND && myNode.elementType == FORM_URLENCODED_BODY -> HttpRequestBlock(node, info, info.formParametersWrap)
    else -> HttpRequestBlock(node, info)
  }

  override fun getSpacing(child1: Block?, child2: Block): Spacing? = info.spacingBuilder.getSpacing(this, child1, child2)
}

/** A part of the URL kept as it is: scheme, host, port, separators. */
internal class HttpRequestSegmentBlock(node: ASTNode) : HttpRequestBaseBlock(node) {
  override fun isLeaf(): Boolean = true
}

/** The path of the URL, kept as it is, like the other parts. */
internal typealias HttpRequestPathAbsoluteBlock = HttpRequestSegmentBlock

/** The query of the URL: each `&` goes to a new line, indented, as the query wrap says. */
internal class HttpRequestQueryBlock(node: ASTNode, private val info: HttpRequestFormattingInfo) : HttpRequestBaseBlock(node) {
  override fun createBlock(node: ASTNode): Block =
    if (node.elementType == AND) object : HttpRequestBaseBlock(node, info.parameterWrap) {
      override fun getIndent(): Indent = Indent.getContinuationIndent()
    }
    else HttpRequestBaseBlock(node)
}

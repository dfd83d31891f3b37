/*
 * Live template macro that yields either a comma or nothing, so inserted JSON entries are
 * separated without doubling delimiters. calculateResult finds the nearest token before and after
 * the template start that is neither whitespace nor a comment. It compares their types with the
 * comma, brace and bracket types taken from elements built by JsonElementGenerator. The macro
 * offers itself only in HTTP environment and JSON template contexts.
 */
package com.intellij.httpClient.http.request.environment.liveTemplates

import com.intellij.codeInsight.template.Expression
import com.intellij.codeInsight.template.ExpressionContext
import com.intellij.codeInsight.template.Result
import com.intellij.codeInsight.template.TemplateContextType
import com.intellij.codeInsight.template.TextResult
import com.intellij.codeInsight.template.macro.MacroBase
import com.intellij.json.liveTemplates.JsonContextType
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonElementGenerator
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiWhiteSpace
import com.intellij.psi.tree.IElementType
import com.intellij.psi.util.elementType
import com.intellij.psi.util.siblings

internal class JsonAddCommaMacro : MacroBase("jsonAddComma", "jsonAddComma()") {

  override fun calculateResult(params: Array<out Expression>, context: ExpressionContext, quick: Boolean): Result? {
    // With no element at the start offset the macro returns null rather than an empty string.
    val file = context.psiElementAtStartOffset?.containingFile ?: return null
    // One character back and one forward, with each search moving away from the start offset on
    // its side.
    val prevSiblingType = file.findElementAt(context.startOffset - 1).getSiblingElementType(false)
    val nextSiblingType = file.findElementAt(context.startOffset + 1).getSiblingElementType(true)
    val generator = JsonElementGenerator(context.project)
    // Token types are read off freshly generated elements: the first and last children of "{}" and
    // "[]" give the opening and closing brace and bracket.
    val comma = generator.createComma().elementType
    val jsonObject = generator.createObject("")
    val jsonArray = generator.createValue<JsonArray>("[]")
    // No comma when a neighbour already is a comma or an opening/closing brace or bracket
    return if (
      prevSiblingType == comma || prevSiblingType == jsonObject.firstChild.elementType || prevSiblingType == jsonArray.firstChild.elementType ||
      nextSiblingType == comma || nextSiblingType == jsonObject.lastChild.elementType || nextSiblingType == jsonArray.lastChild.elementType
    ) {
      // For example, inserting right after "{" or right before "]" gives no comma, since that
      // neighbour already delimits the entry.
      TextResult("")
    }
    else {
      // For example, with a property before and another after, neither neighbour is a delimiter,
      // so a comma is emitted.
      TextResult(",")
    }
  }

  // Type of the nearest sibling (the element itself included) that is neither whitespace nor a comment
  private fun PsiElement?.getSiblingElementType(forward: Boolean = true): IElementType? {
    if (this == null) return null
    // withSelf is true, so a leaf that is itself a comma or brace is returned directly. The result
    // is null when only whitespace and comments remain in that direction within the parent.
    return siblings(forward, true)
      .filter { it !is PsiWhiteSpace && it !is PsiComment }
      .firstOrNull()
      ?.elementType
  }

  override fun getDefaultValue(): String = ""
  override fun isAcceptableInContext(context: TemplateContextType?): Boolean =
    context is HttpRequestEnvironmentTemplateContextType || context is JsonContextType
}

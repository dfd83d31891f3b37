/*
 * Quick fix that declares a missing file variable as `@name = variable value`. It first looks
 * inside the enclosing request block for an anchor, which is the last file variable or else the
 * last comment, and inserts the new declaration after it. Otherwise it inserts before the nearest
 * enclosing request or file variable. The new text is parsed from a dummy file and copied in as a
 * range of elements, so the separating whitespace and the variable are inserted together.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.PsiUpdateModCommandQuickFix
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.modcommand.ModPsiUpdater
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.parentOfTypes
import com.intellij.psi.util.siblings

internal class AddFileVariableQuickFix(val varName: String) : PsiUpdateModCommandQuickFix() {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.add.file.variable.fix", varName)

  override fun applyFix(project: Project, element: PsiElement, updater: ModPsiUpdater) {
    // Placing the variable after an anchor takes priority. If neither search finds an anchor, the
    // fix throws and reports the element's parent chain.
    findElementToAddAfter(element)?.let {
      addVariableAfter(it)
    } ?: findElementToAddBefore(element)?.let {
      addVariableBefore(it)
    } ?: throw IllegalStateException("Unexpected element: ${element.javaClass.name}\nParents: ${generateSequence(element) { it.parent }
      .joinToString(" -> ") { it.javaClass.name }}")
  }

  private fun findElementToAddAfter(element: PsiElement): PsiElement? {
    // Passing true makes the search strict: the element itself is never taken as the request
    // block.
    return PsiTreeUtil.getParentOfType(element, HttpRequestBlock::class.java, true)?.let { requestBlock ->
      requestBlock.fileVariableList.lastOrNull() ?: requestBlock.firstChild.siblings().filter { it is PsiComment }.lastOrNull()
    }
  }

  private fun addVariableAfter(anchor: PsiElement): HttpFileVariable {
    // trimIndent drops the first and last blank lines and leaves "\n@name = variable value", so a
    // line break comes before the variable.
    val newVariableFile = HttpRequestPsiFactory.createDummyFile(anchor.project, """
        
        @$varName = variable value
      """.trimIndent())

    val block = anchor.parent
    block.addRangeAfter(newVariableFile.firstChild, newVariableFile.lastChild, anchor)
    // Relies on the dummy file holding exactly the whitespace and then the variable. The first
    // sibling after the anchor is the whitespace, and the second is the new variable.
    return anchor.nextSibling.nextSibling as HttpFileVariable
  }

  private fun findElementToAddBefore(element: PsiElement): PsiElement? {
    return element.parentOfTypes(HttpRequest::class, HttpFileVariable::class)
  }

  private fun addVariableBefore(anchor: PsiElement): HttpFileVariable {
    // After trimIndent this is "@name = variable value\n", so the line break comes after the
    // variable.
    val newVariableFile = HttpRequestPsiFactory.createDummyFile(anchor.project, """
        @$varName = variable value
        
      """.trimIndent())

    val block = anchor.parent
    block.addRangeBefore(newVariableFile.firstChild, newVariableFile.lastChild, anchor)
    // Going back from the anchor, the first sibling is the inserted line break and the second is
    // the new variable.
    return anchor.prevSibling.prevSibling as HttpFileVariable
  }
}

/*
 * Quick fix that adds a `request.variables.set` call with an empty value for an unresolved
 * variable. The call goes into the pre-request script of the request around the problem element.
 * The fix edits that file's document and then commits it so the PSI catches up.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

/**
 * Sets [variable] in a pre-request script of the request: a line at the end of its script, or a new
 * `< {% … %}` script above the request.
 */
internal class AddPreRequestHandlerInCurrentFileFix(element: PsiElement, private val variable: String) : LocalQuickFix {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.add.pre.request.handler.fix", variable)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val block = PsiTreeUtil.getParentOfType(descriptor.psiElement, HttpRequestBlock::class.java) ?: return
    val request = block.request ?: return
    val file = block.containingFile
    val documentManager = PsiDocumentManager.getInstance(project)
    val document = documentManager.getDocument(file) ?: return
    val setter = "request.variables.set(\"$variable\", \"\")"
    // This is null when there is no pre-request handler or it has no inline script body. The else
    // branch then inserts a new script above the request, e.g. `< {%\n
    // request.variables.set("host", "")\n%}\n`.
    val script = block.preRequestHandler?.preRequestScript?.scriptBody
    if (script != null) document.insertString(script.textRange.endOffset, "\n  $setter")
    else document.insertString(request.textRange.startOffset, "< {%\n  $setter\n%}\n")
    // Commit so that the PSI matches the edited document before anything reads it again.
    documentManager.commitDocument(document)
  }
}

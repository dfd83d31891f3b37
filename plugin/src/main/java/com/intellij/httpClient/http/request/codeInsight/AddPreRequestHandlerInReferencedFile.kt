/*
 * Quick fix for an unresolved variable when the request's pre-request handler names a script file
 * instead of holding inline code. It appends a `request.variables.set` line with an empty value to
 * that file on disk.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import java.nio.file.Files
import java.nio.file.StandardOpenOption

/**
 * Sets [variable] at the end of the JavaScript file the request's pre-request handler refers to
 * (`< ./file.js`).
 */
internal class AddPreRequestHandlerInReferencedFile(element: PsiElement, private val variable: String) : LocalQuickFix {
  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.add.pre.request.handler.file.fix", variable)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val block = PsiTreeUtil.getParentOfType(descriptor.psiElement, HttpRequestBlock::class.java) ?: return
    // Only a handler without an inline script qualifies; otherwise the fix does nothing.
    val handler = block.preRequestHandler?.takeIf { it.preRequestScript == null } ?: return
    val directory = block.containingFile.virtualFile?.parent ?: return
    // The handler text minus its leading `<` is resolved against the request file's directory,
    // e.g. `< ./auth.js` beside /p/a.http gives /p/./auth.js.
    val scriptFile = directory.toNioPath().resolve(handler.text.removePrefix("<").trim())
    Files.writeString(scriptFile, "request.variables.set(\"$variable\", \"\");\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    println("Updated ${scriptFile.fileName}")
  }
}

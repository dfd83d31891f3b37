/*
 * Quick fix that selects, for the request file, an environment that envsWithVariable reports for
 * the unresolved variable.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement

/**
 * Selects for the file the first environment that defines [variable].
 */
internal class SelectEnvFix(element: PsiElement, private val variable: String) : LocalQuickFix {
  private val file = element.containingFile

  override fun getFamilyName(): String = RestClientBundle.message("http.client.unresolved.variable.select.env.fix", variable)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    // The first name envsWithVariable gives is used; when it gives none, the fix does nothing.
    val env = envsWithVariable(file, variable).firstOrNull() ?: return
    // Without a virtual file there is nothing to key the selection on, so the fix stops.
    HttpClientSelectedEnvironments.getInstance(project).set(file.virtualFile ?: return, env)
  }
}

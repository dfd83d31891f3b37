/*
 * Helper factories for the unresolved-variable inspection's quick fixes. They look for
 * environments that define a variable, so a select-environment fix is offered only when switching
 * could help, and they wrap an env-file creation action as a quick fix.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.daemon.impl.GutterIntentionAction
import com.intellij.codeInspection.IntentionWrapper
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.icons.AllIcons
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 * Returns null when no environment defines the variable, because selecting an environment would
 * not resolve it.
 */
internal fun selectEnvFixIfApplicable(element: PsiElement, variable: String): LocalQuickFix? {
  if (envsWithVariable(element.containingFile, variable).isEmpty()) return null
  return SelectEnvFix(element, variable)
}

/**
 * Returns the names of all environments whose variables contain this name, in the order the
 * provider lists them.
 */
internal fun envsWithVariable(psiFile: PsiFile, variable: String): List<String> {
  return HttpClientEnvironmentsProvider.provideEnvironments(psiFile).asList()
    .filter { it.variables.contains(variable) }
    .map { it.name }
}

/**
 * `info` is true for message-body findings and picks a different bulb icon from the one used for
 * warnings on variable elements.
 */
internal fun createEnvFileAction(variable: String, file: PsiFile, info: Boolean): IntentionWrapper {
  return IntentionWrapper(
    GutterIntentionAction(
      EnvFileAction(file, variable),
      1,
      when {
        info -> AllIcons.Actions.RealIntentionBulb
        else -> AllIcons.Actions.IntentionBulb
      },
      RestClientBundle.message("http.client.unresolved.variable.create.env.with.var.quickfix.text", variable)
    )
  )
}

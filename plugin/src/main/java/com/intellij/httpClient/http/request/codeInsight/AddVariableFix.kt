/*
 * Quick fix that declares an unresolved variable with an empty value in environment JSON files. It
 * targets either the one chosen environment or each environment visible from the request file. For
 * each environment it edits only the first file that defines it. It skips files that are not JSON,
 * that lack that environment's object, or that already declare the variable.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement

/**
 * Adds `"variable": ""` to the environment [env] ([explicitSelectedEnv]) or to every environment of the
 * file, in the first environment file that defines each of them.
 */
internal class AddVariableFix(
  private val explicitSelectedEnv: Boolean,
  private val env: String,
  private val variable: String,
  element: PsiElement,
) : LocalQuickFix {
  /**
   * Taken from the reported element when the fix is built; applyFix resolves the environments
   * against this file.
   */
  private val file = element.containingFile

  override fun getFamilyName(): String =
    if (explicitSelectedEnv) RestClientBundle.message("http.client.unresolved.variable.add.env.variable.fix", variable, env)
    else RestClientBundle.message("http.client.unresolved.variable.add.all.envs.variable.fix", variable)

  override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
    val envs = if (explicitSelectedEnv) listOf(env) else HttpClientEnvironmentsProvider.provideEnvironments(file).asListOfNames()
    val documentManager = PsiDocumentManager.getInstance(project)
    for (name in envs) {
      val envFile = HttpClientEnvironmentsProvider.getByName(file, name)?.filesContent?.firstOrNull()?.first as? JsonFile ?: continue
      val envObject = ((envFile.topLevelValue as? JsonObject)?.findProperty(name)?.value as? JsonObject) ?: continue
      if (envObject.findProperty(variable) != null) continue
      val document = documentManager.getDocument(envFile) ?: continue
      val last = envObject.propertyList.lastOrNull()
      // With existing properties, the new one goes after the last one with a leading comma. In an
      // empty `{}` it goes just after the opening brace, so `{}` becomes `{\n    "host": ""\n  }`.
      if (last != null) document.insertString(last.textRange.endOffset, ",\n    \"$variable\": \"\"")
      else document.insertString(envObject.textRange.startOffset + 1, "\n    \"$variable\": \"\"\n  ")
      documentManager.commitDocument(document)
    }
  }
}

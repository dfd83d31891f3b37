/*
 * Flags variables in HTTP request files that cannot be resolved in the file's selected
 * environment. `buildVisitor` runs only under the v2 toolbar and outside the embedded editor, and
 * it reads the selected environment once for the whole pass. Each `HttpVariable` element gets a
 * warning. Variables found in message-body text get information-level highlights, and only on the
 * fly. `hasVariable` decides whether a name resolves, and `createFixes` gathers the quick fixes
 * that fit the environment state.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType.INFORMATION
import com.intellij.codeInspection.ProblemHighlightType.WARNING
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.util.InspectionMessage
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariableDeclarationProviders
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments.Companion.isSelectBeforeRun
import com.intellij.httpClient.http.request.microservices.endpoints.EmbeddedHttpClientEditor.Companion.isInEmbeddedHttpClientEditor
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiElementVisitor.EMPTY_VISITOR
import com.intellij.psi.PsiFile

class HttpClientUnresolvedVariableInspection : LocalInspectionTool() {
  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val file = holder.file
    // When any of these conditions fails, the empty visitor below is returned and nothing is
    // reported.
    if (HttpClientNotificationPanelProvider.isToolbarV2Enabled()
        && file.virtualFile != null
        && file is HttpRequestPsiFile
        && !isInEmbeddedHttpClientEditor(file)) {
      val env = HttpClientSelectedEnvironments.getInstance(holder.project)
        .get(holder.file.virtualFile!!)

      // When the selection is "select before run", the environment is unknown until execution, so
      // no variable can be judged unresolved.
      if (isSelectBeforeRun(env)) {
        return EMPTY_VISITOR
      }

      return object : PsiElementVisitor() {
        override fun visitElement(element: PsiElement) {
          when (element) {
            is HttpVariable -> {
              val variable = element.name ?: return
              // Unnamed or blank variables are skipped rather than reported.
              if (variable.isBlank()) return
              if (!hasVariable(env, element, variable)) {
                val quickFixes = createFixes(isOnTheFly, env, variable, element, file, false).toTypedArray()
                holder.registerProblem(element, getMessage(env, variable), WARNING, *quickFixes)
              }
            }
            is HttpMessageBody -> {
              // Body text is scanned as plain text for variable ranges, and each problem is
              // anchored to its range inside the body element rather than to the whole body.
              if (isOnTheFly) {
                val text = element.text
                HttpRequestPsiUtils.collectVariablesRangesInMessageBody(text)
                  .asSequence()
                  .map { range -> range to HttpRequestPsiUtils.getVariableName(text, range) }
                  .filter { (_, variable) -> variable.isNotBlank() && !variable.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) && !hasVariable(env, element, variable) }
                  .forEach { (textRange, variable) ->
                    val quickFixes = createFixes(true, env, variable, element, file, true).toTypedArray()
                    val descriptor = holder.manager.createProblemDescriptor(
                      element,
                      textRange,
                      getMessage(env, variable),
                      INFORMATION,
                      true,
                      *quickFixes
                    )
                    holder.registerProblem(descriptor)
                  }
              }
            }
          }
        }
      }
    }

    return EMPTY_VISITOR
  }

  /**
   * Builds the fixes in a fixed order and drops nulls. The two `AddVariableFix` variants appear
   * only when an environment is selected, and the create-env-file action appears only when none
   * is. Batch runs get no fixes at all.
   */
  private fun createFixes(
    isOnTheFly: Boolean,
    env: String?,
    variable: String,
    element: PsiElement,
    file: PsiFile,
    info: Boolean,
  ): List<LocalQuickFix> {
    if (!isOnTheFly) return emptyList()

    return listOf(
      AddFileVariableQuickFix(variable),
      env?.let { AddVariableFix(explicitSelectedEnv = false, env = it, variable = variable, element = element) },
      env?.let { AddVariableFix(explicitSelectedEnv = true, env = it, variable = variable, element = element) },
      selectEnvFixIfApplicable(element, variable),
      if (env == null) createEnvFileAction(variable, file, info) else null,
      AddPreRequestHandlerInCurrentFileFix(element, variable),
      AddPreRequestHandlerInReferencedFile(element, variable),
    ).filterNotNull()
  }

  /**
   * Checks the selected environment's variables first, then falls back to custom declaration
   * providers, so a variable with no environment selected resolves only through those providers.
   */
  internal fun hasVariable(env: String?, contextElement: PsiElement, variable: String): Boolean {
    if (env != null) {
      // A missing environment of that name yields null, which `== true` turns into false.
      val hasVarInIndex = HttpClientEnvironmentsProvider.getByName(contextElement.containingFile, env)?.variables?.contains(variable) == true
      if (hasVarInIndex) return true
    }

    val hasDeclarationsFromLivePlugins = HttpClientCustomVariableDeclarationProviders.getAllCustomDeclarationForContext(variable, contextElement)
      .any { it.name == variable }
    return hasDeclarationsFromLivePlugins
  }

  private fun getMessage(env: String?, variable: String): @InspectionMessage String {
    // The message names the environment when one is selected, so the user can see which
    // environment lacks the variable.
    return if (env != null) {
      RestClientBundle.message("http.client.unresolved.variable.with.dev.message", variable, env)
    }
    else {
      RestClientBundle.message("http.client.unresolved.variable.without.dev.message", variable)
    }
  }
}

/*
 * Reports HTTP request variables that resolve neither in the selected environment nor through
 * custom declaration providers. buildVisitor first decides whether to check anything at all. If it
 * does, it flags named HttpVariable elements as warnings. During on-the-fly highlighting it also
 * scans message body text for variable ranges and marks those at information level. Both paths use
 * the same resolution check (hasVariable), the same message and the same quick-fix list, and the
 * environment is read once per visitor.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.util.InspectionMessage
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.HttpClientCustomVariableDeclarationProviders
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import kotlin.streams.jdk8.asSequence

internal class HttpClientUnresolvedVariableInspection : LocalInspectionTool() {

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor {
    val file = holder.file
    // Any failed precondition yields the empty visitor, so the file produces no problems.
    if (!HttpClientNotificationPanelProvider.isToolbarV2Enabled() || file.virtualFile == null || file !is HttpRequestPsiFile) return PsiElementVisitor.EMPTY_VISITOR

    val env = HttpClientSelectedEnvironments.getInstance(holder.project).get(holder.file.virtualFile)
    // While the selection is in the select-before-run state, no variable is checked.
    if (HttpClientSelectedEnvironments.isSelectBeforeRun(env)) return PsiElementVisitor.EMPTY_VISITOR
    return object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        when {
          element is HttpVariable -> {
            val name = element.name
            // Variables without a usable name are skipped instead of being reported.
            if (name.isNullOrBlank()) return

            val hasVariable = hasVariable(env, element, name)
            if (!hasVariable) {
              val fixes = createFixes(isOnTheFly, env, name, element, file, isInfo = false)

              holder.registerProblem(element, message(env, name), ProblemHighlightType.WARNING, *fixes.toTypedArray())
            }
          }
          // Bodies are plain text, so variables are found as ranges within the body's own text,
          // and each range doubles as the highlight range inside the element.
          element is HttpMessageBody && isOnTheFly -> {
            val messageBody = element.text
            val variableRanges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(messageBody)
            // Blank names, names starting with the dynamic sign, and names that resolve are all
            // dropped before reporting.
            variableRanges.asSequence().map { it to it.substring(messageBody) }
              .filter { it.second.isNotBlank() && !it.second.startsWith(HttpRequestElementTypes.DYNAMIC_SIGN.toString()) && !hasVariable(env, element, it.second) }
              .forEach { (range, name) ->
                val fixes = createFixes(isOnTheFly, env, name, element, file, isInfo = true)
                holder.registerProblem(
                  holder.manager.createProblemDescriptor(
                    element, range, message(env, name), ProblemHighlightType.INFORMATION, true, *fixes.toTypedArray()
                  )
                )
              }
          }
        }
      }
    }
  }

  /**
   * Batch runs get no fixes. Otherwise, a null environment drops both add-variable fixes but adds
   * the create-env-file action, and the select-env fix is kept only if it returns non-null.
   */
  private fun createFixes(isOnTheFly: Boolean, env: String?, name: String, element: PsiElement, file: PsiFile, isInfo: Boolean): List<LocalQuickFix> {
    if (!isOnTheFly) {
      return emptyList()
    }

    return listOfNotNull(
      env?.let { AddVariableFix(isGlobal = false, env, variable = name, element) },
      env?.let { AddVariableFix(isGlobal = true, env, variable = name, element) },
      selectEnvFixIfApplicable(element, name),
      if (env == null) createEnvFileAction(name, file, isInfo) else null,
      AddPreRequestHandlerInCurrentFileFix(element, name),
      AddPreRequestHandlerInReferencedFile(element, name)
    )
  }

  /**
   * True when a non-null environment's indexed variables for the containing file include the name,
   * or when any custom declaration for this context has that name. With env null, only custom
   * declarations count, and `== true` turns the null result into false.
   */
  internal fun hasVariable(env: String?, contextElement: PsiElement, variable: String): Boolean {
    return env?.let { HttpRequestIndex.getAllVariables(contextElement.project, it, contextElement.containingFile).asSequence() }
      ?.any { it == variable } == true ||
           HttpClientCustomVariableDeclarationProviders.getAllCustomDeclarationForContext(variable, contextElement).any { it.name == variable }
  }

  /**
   * Names the environment in the message when one is selected, otherwise uses the variant without
   * it.
   */
  private fun message(env: String?, variable: String): @InspectionMessage String {
    return env?.let { RestClientBundle.message("http.client.unresolved.variable.with.dev.message", variable, env) }
           ?: RestClientBundle.message("http.client.unresolved.variable.without.dev.message", variable)
  }

}

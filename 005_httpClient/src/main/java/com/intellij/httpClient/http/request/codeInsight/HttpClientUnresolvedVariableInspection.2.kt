/*
 * Offers quick fixes for an HTTP request variable that some environment defines. The first two
 * functions ask HttpRequestIndex for the environments visible from the file and keep those
 * declaring the name, so a fix is built only when that list is non-empty. createEnvFileAction
 * wraps the registered new-environment-file action. While that action runs, the UI context
 * supplies the variable name and a listener that records the chosen environment for the file.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.daemon.impl.GutterIntentionAction
import com.intellij.codeInspection.IntentionWrapper
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.icons.AllIcons
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataProvider
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ValueKey
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import java.awt.Component
import javax.swing.JComponent
import kotlin.streams.asSequence

internal fun selectEnvFixIfApplicable(element: PsiElement, name: String): LocalQuickFix? {
  val project = element.project
  // Returns null rather than a fix when no environment declares the name, so callers then offer
  // nothing.
  val envs = envsWithVariable(project, element.containingFile, name)
  if (envs.isEmpty()) {
    return null
  }
  else {
    return SelectEnvFix(element, name)
  }
}

internal fun envsWithVariable(project: Project, psiFile: PsiFile, name: String): List<String> {
  val allEnvs = HttpRequestIndex.getAllEnvironments(project, psiFile)
  // Keeps environment names in the order the index returns them. Each environment's variables
  // arrive as a stream and are matched by exact string equality.
  val grouped = allEnvs.filter { e ->
    val variables = HttpRequestIndex.getAllVariables(project, e, psiFile)
    variables.asSequence().contains(name)
  }
  return grouped
}

internal fun createEnvFileAction(name: String, file: PsiFile, isInfo: Boolean): IntentionWrapper {
  val envAction = object : AnAction() {
    private val action = ActionManager.getInstance().getAction("HTTPClientNewEnvironmentFile")
    override fun actionPerformed(e: AnActionEvent) {
      // Walks up the Swing parent chain from the context component to the first ancestor that is
      // not itself a DataProvider. The result is null if there is no context component or every
      // ancestor is a DataProvider.
      val contextComponent = e.dataContext.getData(PlatformCoreDataKeys.CONTEXT_COMPONENT)?.let { comp ->
        generateSequence(comp) { it.parent as? Component }
          .firstOrNull { it !is DataProvider }
      }
      val contextComponent1 = contextComponent as? JComponent

      // Temporarily attach a provider that supplies the target file's env listener and the variable name
      var prevDataProvider: DataProvider? = null
      var myProviderIsAdded = false
      if (contextComponent1 != null) {
        prevDataProvider = DataManager.getDataProvider(contextComponent1)
        // Replaces any provider on that component. The previous one was saved just above so it can
        // be put back after the action runs.
        DataManager.registerDataProvider(contextComponent1) { it1 ->
          ValueKey.match(it1).ifEq(HttpClientDataKeys.ENV_NAME_CHOSEN_LISTENER).thenGet {
            { env ->
              HttpClientSelectedEnvironments.getInstance(file.project).set(file.virtualFile, env)
            }
          }.ifEq(HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME).thenGet {
            name
          }.orNull()
        }
        myProviderIsAdded = true
      }
      // The wrapped action runs while the temporary provider is registered, so its data lookups
      // through this component see the listener and the default variable name.
      action.actionPerformed(e)
      if (contextComponent1 != null) {
        if (myProviderIsAdded) {
          DataManager.removeDataProvider(contextComponent1)
        }
        // Restoring comes after removal, so the component ends up with the provider it had before
        // the call, or with none.
        if (prevDataProvider != null) {
          DataManager.registerDataProvider(contextComponent1, prevDataProvider)
        }
      }

    }
  }
  val icon = if (isInfo) AllIcons.Actions.RealIntentionBulb else AllIcons.Actions.IntentionBulb
  return IntentionWrapper(GutterIntentionAction(envAction, 1, icon, RestClientBundle.message("http.client.unresolved.variable.create.env.with.var.quickfix.text", name)))
}

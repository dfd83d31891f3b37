/*
 * Runs the registered `HTTPClientNewEnvironmentFile` action with a data context built around the
 * request file. That action sees the unresolved variable as its default variable name and reports
 * the chosen environment name back. The listener then selects that environment for the file.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.http.request.HttpClientDataKeys
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.psi.PsiFile
import java.util.function.Consumer

/**
 * Creates an environment file beside [file] holding [variable], by the "new environment file" actions
 * (`HTTPClientNewEnvironmentFile`); the environment named in it becomes the one selected for [file].
 */
internal class EnvFileAction(private val file: PsiFile, private val variable: String) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Nothing happens when no action is registered under that id.
    val action = ActionManager.getInstance().getAction("HTTPClientNewEnvironmentFile") ?: return
    val listener = Consumer<String> { env -> HttpClientSelectedEnvironments.getInstance(file.project).set(file.virtualFile, env) }
    // Answers the keys the delegated action asks for from this file and variable; any other key
    // falls back to the triggering event's context.
    val context = DataContext { dataId ->
      when {
        HttpClientDataKeys.ENV_VARIABLE_DEFAULT_NAME.`is`(dataId) -> variable
        HttpClientDataKeys.ENV_NAME_CHOSEN_LISTENER.`is`(dataId) -> listener
        CommonDataKeys.VIRTUAL_FILE.`is`(dataId) -> file.virtualFile
        CommonDataKeys.PSI_FILE.`is`(dataId) -> file
        else -> e.dataContext.getData(dataId)
      }
    }
    action.actionPerformed(AnActionEvent(file.project, context))
  }
}

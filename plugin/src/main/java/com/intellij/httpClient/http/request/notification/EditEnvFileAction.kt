/*
 * Opens the definition of one environment in either its public or its private environment file.
 * The target is found from the request file in the event's data context. update and
 * actionPerformed both resolve it through getEnvElement, so the action is enabled exactly when a
 * target exists, and running it navigates there and requests focus.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.util.NlsActions
import com.intellij.pom.Navigatable
import com.intellij.psi.PsiManager

internal class EditEnvFileAction(
  @NlsActions.ActionText name: String,
  private val isPrivate: Boolean,
  private val env: String,
) : AnAction(name) {

  /**
   * isPrivate picks which list of file names counts as a match.
   */
  private fun getEnvFileNames(): Array<String> {
    return when {
      isPrivate -> HttpRequestEnvironmentFileNames.ENV_PRIVATE_FILE_NAMES
      else -> HttpRequestEnvironmentFileNames.ENV_FILE_NAMES
    }
  }

  /**
   * Returns null when there is no project, no virtual file or no PSI file, or when no matching
   * environment file or object is found.
   */
  private fun getEnvElement(e: AnActionEvent): Navigatable? {
    val project = e.project ?: return null
    val file = e.getData(CommonDataKeys.VIRTUAL_FILE) ?: return null
    val psiFile = PsiManager.getInstance(project).findFile(file) ?: return null

    val environmentFiles = HttpRequestIndex.getEnvironmentFiles(project, env, psiFile)
    // Only the first indexed file whose name is in the chosen list is searched, even if several
    // match.
    val envFile = environmentFiles.firstOrNull { it.name in getEnvFileNames() } ?: return null
    return HttpRequestEnvironment.findEnvironmentObjectInFile(project, env, envFile)
  }

  /**
   * Resolving the target queries PSI and the index, so update runs on a background thread.
   */
  override fun getActionUpdateThread(): ActionUpdateThread {
    return ActionUpdateThread.BGT
  }

  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = getEnvElement(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    getEnvElement(e)?.navigate(true)
  }
}

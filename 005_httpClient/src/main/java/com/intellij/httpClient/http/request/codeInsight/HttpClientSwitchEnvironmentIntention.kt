/*
 * Offers an intention in HTTP request files for choosing the active environment from a popup. The
 * intention appears only when the toolbar V2 check passes, the file is an HttpRequestPsiFile
 * backed by a virtual file, and an editor is present. When invoked, it builds the list of choices
 * and hands it, with the file and editor, to showPopupAndSelectEnvironment. Returning null for the
 * preview modifier and the element to make writable means no preview copy is made and nothing is
 * made writable before it runs.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.codeInspection.util.IntentionFamilyName
import com.intellij.codeInspection.util.IntentionName
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpRequestIndex
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.microservices.intention.MicroservicesIntentionPriorityComparableAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class HttpClientSwitchEnvironmentIntention : BaseIntentionAction(), HighPriorityAction, MicroservicesIntentionPriorityComparableAction {
  override fun getText(): @IntentionName String = familyName

  override fun getFamilyName(): @IntentionFamilyName String = RestClientBundle.message("http.client.select.environment.intention.text")

  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean {
    return HttpClientNotificationPanelProvider.isToolbarV2Enabled() && file is HttpRequestPsiFile && file.virtualFile != null && editor != null
  }

  override fun getFileModifierForPreview(target: PsiFile): FileModifier? = null
  override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement? = null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // Both checks repeat what isAvailable requires, so a call without a virtual file or editor
    // just returns.
    val vFile = file?.virtualFile ?: return
    editor ?: return
    // null stands for the "no environment" option
    val environments = mutableListOf<String?>(null)
    // Indexed environments are appended after the null entry, so "no environment" is always the
    // first choice in the popup.
    environments.addAll(HttpRequestIndex.getAllEnvironments(project, file))

    showPopupAndSelectEnvironment(environments, project, vFile, editor)
  }

  /**
   * Fixed priority used when this action is ordered among the other microservices intentions.
   */
  override fun getMicroservicesActionPriority(): Int = 100
}

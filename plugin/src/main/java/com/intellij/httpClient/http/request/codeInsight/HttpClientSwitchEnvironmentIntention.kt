package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.microservices.intention.MicroservicesIntentionPriorityComparableAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class HttpClientSwitchEnvironmentIntention : BaseIntentionAction(), HighPriorityAction, MicroservicesIntentionPriorityComparableAction {
  override fun getText(): String = familyName
  override fun getFamilyName(): String = RestClientBundle.message("http.client.select.environment.intention.text")

  /**
   * Requires toolbar V2, an HTTP request file that has a virtual file, and an editor. invoke()
   * needs the last two.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
    HttpClientNotificationPanelProvider.isToolbarV2Enabled() && file is HttpRequestPsiFile && file.virtualFile != null && editor != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    // invoke() can be reached with nullable arguments, so it checks them again and quietly does
    // nothing when one is missing.
    val vFile = file?.virtualFile ?: return
    if (editor == null) return

    val environments = buildList {
      // null goes first, before the environment names from the file.
      add(null)
      addAll(HttpClientEnvironmentsProvider.provideEnvironments(file).asListOfNames())
    }
    showPopupAndSelectEnvironment(environments, project, vFile, editor)
  }

  /**
   * Nothing is previewed or made writable, since invoking only opens a popup and does not edit the
   * file.
   */
  override fun getFileModifierForPreview(target: PsiFile): FileModifier? = null
  override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement? = null

  override fun getMicroservicesActionPriority(): Int = 100
}

/*
 * Offers an intention in HTTP request files that lets the user pick the active environment for
 * that file from a popup. `invoke` builds the choices: a null entry for "no environment" plus
 * every environment name the provider finds. `showPopupAndSelectEnvironment` sorts them, shows a
 * speed-searchable list, and saves the choice per virtual file in
 * `HttpClientSelectedEnvironments`.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.FileModifier
import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.impl.BaseIntentionAction
import com.intellij.httpClient.actions.HttpClientPopups
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.notification.HttpClientNotificationPanelProvider
import com.intellij.microservices.intention.MicroservicesIntentionPriorityComparableAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsFirst

class HttpClientSwitchEnvironmentIntention : BaseIntentionAction(), HighPriorityAction, MicroservicesIntentionPriorityComparableAction {
  override fun getText(): String = familyName
  override fun getFamilyName(): String = RestClientBundle.message("http.client.select.environment.intention.text")

  /**
   * Needs the v2 toolbar, an HTTP request file backed by a virtual file, and an editor; `invoke`
   * checks the file and editor again and does nothing if either is missing.
   */
  override fun isAvailable(project: Project, editor: Editor?, file: PsiFile?): Boolean =
    HttpClientNotificationPanelProvider.isToolbarV2Enabled() && file is HttpRequestPsiFile && file.virtualFile != null && editor != null

  override fun invoke(project: Project, editor: Editor?, file: PsiFile?) {
    val vFile = file?.virtualFile ?: return
    if (editor == null) return

    val environments = buildList {
      // The null entry stands for running without an environment, and the popup gives it its own
      // label.
      add(null)
      addAll(HttpClientEnvironmentsProvider.provideEnvironments(file).asListOfNames())
    }
    showPopupAndSelectEnvironment(environments, project, vFile, editor)
  }

  /**
   * No preview and no element to make writable, because choosing an environment changes stored
   * selection state rather than the file's text.
   */
  override fun getFileModifierForPreview(target: PsiFile): FileModifier? = null
  override fun getElementToMakeWritable(currentFile: PsiFile): PsiElement? = null

  override fun getMicroservicesActionPriority(): Int = 100
}

/**
 * Can be called with any list of environment names; null stands for "no environment" and is saved
 * as such when picked.
 */
fun showPopupAndSelectEnvironment(environments: List<String?>, project: Project, vFile: VirtualFile, editor: Editor) {
  val title = RestClientBundle.message("http.client.select.environment.intention.popup.title")

  // Sorting with nulls first keeps "no environment" at the top: [null, "prod", "dev"] becomes
  // [null, "dev", "prod"].
  val popupStep = object : BaseListPopupStep<String?>(title, environments.sortedWith(nullsFirst(naturalOrder()))) {

    override fun isSpeedSearchEnabled(): Boolean = true

    override fun getTextFor(@NlsContexts.ListItem value: String?): @NlsContexts.ListItem String = value ?: RestClientBundle.message("http.request.convert.to.curl.no.environment.option")

    override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
      // `doFinalStep` runs the save after the popup has finished its final step, and it stores the
      // selection for this file only.
      return doFinalStep { HttpClientSelectedEnvironments.getInstance(project).set(vFile, selectedValue) }
    }
  }

  val popup = JBPopupFactory.getInstance().createListPopup(popupStep)

  HttpClientPopups.showInBestPosition(popup, project, editor)
}

@file:JvmName("HttpClientSwitchEnvironmentIntentionKt")

package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.actions.HttpClientPopups
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.util.NlsContexts
import com.intellij.openapi.vfs.VirtualFile

import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsFirst

fun showPopupAndSelectEnvironment(environments: List<String?>, project: Project, vFile: VirtualFile, editor: Editor) {
  val title = RestClientBundle.message("http.client.select.environment.intention.popup.title")

  // nullsFirst keeps the no-environment entry first, and the names follow in natural String order,
  // which is case-sensitive. Duplicate names are not removed.
  val popupStep = object : BaseListPopupStep<String?>(title, environments.sortedWith(nullsFirst(naturalOrder()))) {

    override fun isSpeedSearchEnabled(): Boolean = true

    // Null is the no-environment entry and is shown with its bundle label instead of a name.
    override fun getTextFor(@NlsContexts.ListItem value: String?): @NlsContexts.ListItem String = value ?: RestClientBundle.message("http.request.convert.to.curl.no.environment.option")

    override fun onChosen(selectedValue: String?, finalChoice: Boolean): PopupStep<*>? {
      // doFinalStep stores the choice once the popup finishes; choosing the no-environment entry
      // stores null for this file.
      return doFinalStep { HttpClientSelectedEnvironments.getInstance(project).set(vFile, selectedValue) }
    }
  }

  val popup = JBPopupFactory.getInstance().createListPopup(popupStep)

  HttpClientPopups.showInBestPosition(popup, project, editor)
}

/*
 * Copies the HTTP request around a PSI element to the clipboard as a curl command. invokeAction
 * finds the enclosing request block and builds the choices: no environment, followed by each
 * environment the provider returns for the element's file. It then either copies at once or shows
 * a list popup. Both paths end in copy, which converts the request through CurlCommandBuilder
 * using the chosen environment's substitutor. A validation failure during conversion shows an
 * error hint instead of changing the clipboard.
 */
package com.intellij.httpClient.actions.copyPaste

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.actions.HttpClientPopups
import com.intellij.httpClient.converters.curl.CurlCommandBuilder
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestBlock
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.ide.CopyPasteManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import java.awt.datatransfer.StringSelection

/**
 * Asks for the environment (none, or one of those the file sees) when the file sees any, then copies
 * the request at the element, substituted with it, as a `curl` command.
 */
class HttpRequestCopyAsCurlBaseActionImpl : HttpRequestCopyAsCurlBaseAction {
  override fun invokeAction(project: Project, editor: Editor?, element: PsiElement) {
    // The caret may also be on the request's separator, name or comments.
    val request = PsiTreeUtil.getParentOfType(element, HttpRequestBlock::class.java, false)?.request ?: return
    val file = element.containingFile
    val environments = listOf(Environment.NoEnvironment) +
                       HttpClientEnvironmentsProvider.provideEnvironments(file).asList().map { Environment.FileEnvironment(it) }
    // A list of size one holds only NoEnvironment, so there is nothing to choose; without an
    // editor the popup has no anchor, so that case also copies with NoEnvironment.
    if (environments.size == 1 || editor == null) {
      copy(project, editor, request, Environment.NoEnvironment)
      return
    }
    val step = object : BaseListPopupStep<Environment>(RestClientBundle.message("http.request.convert.to.curl.environment.popup.title"), environments) {
      override fun getTextFor(value: Environment): String = value.name

      // doFinalStep runs the copy only after the popup has closed, so an error hint is not shown
      // under the open list.
      override fun onChosen(selectedValue: Environment, finalChoice: Boolean): PopupStep<*>? =
        doFinalStep { copy(project, editor, request, selectedValue) }
    }
    HttpClientPopups.showInBestPosition(JBPopupFactory.getInstance().createListPopup(step), project, editor)
  }

  private fun copy(project: Project, editor: Editor?, request: HttpRequest, environment: Environment) {
    val curl = try {
      HttpRequestPsiConverter.convertFromHttpRequest(request, environment.getSubstitutor(project, request.containingFile), CurlCommandBuilder())
    }
    catch (e: HttpRequestValidationException) {
      // Without an editor no hint is shown; either way the clipboard keeps its previous contents.
      if (editor != null) HintManager.getInstance().showErrorHint(editor, e.message ?: "")
      return
    }
    CopyPasteManager.getInstance().setContents(StringSelection(curl))
  }
}

/*
 * Offers copy-as-cURL as an intention at the caret. The class delegates
 * HttpRequestCopyAsCurlBaseAction to a fresh HttpRequestCopyAsCurlBaseActionImpl and forwards
 * invoke to its invokeAction.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.intention.BaseElementAtCaretIntentionAction
import com.intellij.httpClient.actions.copyPaste.HttpRequestCopyAsCurlBaseAction
import com.intellij.httpClient.actions.copyPaste.HttpRequestCopyAsCurlBaseActionImpl
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

class HttpRequestConvertToCurlIntention : BaseElementAtCaretIntentionAction(), HttpRequestCopyAsCurlBaseAction by HttpRequestCopyAsCurlBaseActionImpl() {

  /**
   * Accepts every file without further checks.
   */
  override fun checkFile(file: PsiFile) = true
  /**
   * Runs invoke outside a write action.
   */
  override fun startInWriteAction() = false

  override fun getText(): String = familyName
  override fun getFamilyName(): String = RestClientBundle.message("http.request.convert.to.curl.intention.name")

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    invokeAction(project, editor, element)
  }

}

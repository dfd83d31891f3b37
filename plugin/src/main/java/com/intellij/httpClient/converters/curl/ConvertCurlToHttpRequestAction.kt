/*
 * Turns a curl command typed into an input dialog into HTTP request text inserted at the caret.
 * CurlParser parses the command into a request via RestClientRequestBuilder. The start, failure
 * and success of the conversion are logged through HttpClientConversionsLogger, and a parse error
 * is shown as an editor hint. The insertion runs as an undoable write command named after the
 * action's text.
 */
package com.intellij.httpClient.converters.curl

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.converters.curl.exceptions.CurlParseException
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientRequestBuilder
import com.intellij.httpClient.http.request.HttpClientConversionsLogger
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.ui.Messages
import com.intellij.psi.PsiDocumentManager

/**
 * Asks for a cURL command and puts the request it describes into the file at the caret, followed
 * by a `###` separator.
 */
class ConvertCurlToHttpRequestAction : AnAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = e.project != null && e.getData(CommonDataKeys.EDITOR) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val project = e.project ?: return
    val editor = e.getData(CommonDataKeys.EDITOR) ?: return
    // Cancelling the dialog gives null, which ends the action before anything is logged.
    val command = Messages.showInputDialog(project, RestClientBundle.message("http.client.convert.from.curl.dialog.message"),
                                           RestClientBundle.message("http.client.convert.from.curl.dialog.title"), null) ?: return

    HttpClientConversionsLogger.logFromCurlStarted()
    val request = try {
      CurlParser.parse(command, RestClientRequestBuilder())
    }
    catch (ex: CurlParseException) {
      HttpClientConversionsLogger.logFromCurlFailed(ex.errorType)
      HintManager.getInstance().showErrorHint(editor, ex.message!!)
      return
    }
    HttpClientConversionsLogger.logFromCurlSucceed()

    // The request text ends with a `###` separator, so what follows the caret stays a request of its own.
    val document = editor.document
    // The caret offset is read inside the command, at the moment the text is written.
    WriteCommandAction.runWriteCommandAction(project, e.presentation.text, null, Runnable {
      document.insertString(editor.caretModel.offset, HttpRequestPsiConverter.toPsiHttpRequest(request))
      // Committing at once keeps the PSI in step with the document for whatever reads the file
      // next.
      PsiDocumentManager.getInstance(project).commitDocument(document)
    })
  }
}

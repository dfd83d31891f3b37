package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.completion.CodeCompletionHandlerBase
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.application.getEDT
import com.intellij.openapi.editor.Editor
import com.intellij.refactoring.suggested.getEndOffset
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal val METHODS_ALLOWING_REQUEST_BODY: Set<String> = setOf("POST", "PUT", "PATCH")

suspend fun invokeCompletionForRequestBody(httpRequest: HttpRequest, editor: Editor) {
  val requestBody = httpRequest.requestBody ?: return

  val requestBodyEndOffset = requestBody.endOffset
  // Places the caret one character before the body's end, so completion is invoked inside the body
  // rather than after it.
  editor.caretModel.moveToOffset(requestBodyEndOffset - 1)

  // Completion must be invoked on the EDT.
  withContext(Dispatchers.EDT) {
    val completionHandler = CodeCompletionHandlerBase.createHandler(CompletionType.BASIC)
    completionHandler.invokeCompletion(httpRequest.project, editor)
  }
}

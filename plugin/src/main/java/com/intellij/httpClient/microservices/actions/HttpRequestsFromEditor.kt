/*
 * Connects request generation to the editor for both Kotlin and Java callers: the file-level
 * JvmName makes the top-level function a static method of a class named HttpRequestsFromEditor.
 */
@file:JvmName("HttpRequestsFromEditor")

package com.intellij.httpClient.microservices.actions

import com.intellij.codeInsight.hint.HintManager
import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.aggregateErrors
import com.intellij.httpClient.actions.generation.generateRequests
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

/** Generates the requests made without error (see [generateRequests]); the errors are shown over [editor]. */
fun generateRequestsFromEditor(
  requests: List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>,
  project: Project,
  editor: Editor,
) {
  // Both handlers are chained on the one combined result: its error message becomes the editor
  // hint and its collected requests go to generateRequests.
  requests.aggregateErrors()
    .onError { HintManager.getInstance().showErrorHint(editor, it.message) }
    .onSuccess { generateRequests(project, it) }
}

@file:JvmName("HttpRequestsGeneration")

package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.actions.generation.RequestUrlContextInfo.Companion.notEmpty
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.ide.scratch.ScratchRootType
import com.intellij.openapi.application.readAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.platform.ide.progress.runWithModalProgressBlocking
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil

/**
 * Opens the requests in a new `.http` scratch file (see [requestTexts]); then a request that may have a body gets the
 * `Content-Type` and body of its context, and the placeholders are filled in.
 */
fun generateRequests(project: Project, requests: List<HttpRequestUrlsGenerationRequest>) {
  val texts = requests.map { it.requestTexts() }
  if (texts.all { it.isEmpty() }) return
  val file = ScratchRootType.getInstance().createScratchFile(project, "generated-requests.http", HttpRequestLanguage,
                                                            texts.flatten().joinToString("\n\n###\n\n", postfix = "\n"),
                                                            ScratchFileService.Option.create_new_always) ?: return
  val editor = FileEditorManager.getInstance(project).openFile(file, true).filterIsInstance<TextEditor>().firstOrNull()?.editor ?: return
  val psiFile = PsiManager.getInstance(project).findFile(file) ?: return
  runWithModalProgressBlocking(project, RestClientBundle.message("http.request.generate.request.in.http.client.action.message")) {
    val httpRequests = readAction { PsiTreeUtil.findChildrenOfType(psiFile, HttpRequest::class.java).toList() }
    var next = 0
    for ((request, text) in requests.zip(texts)) {
      val targets = httpRequests.subList(next, next + text.size).mapNotNull { it.requestTarget }
      next += text.size
      if (targets.isNotEmpty()) HttpRequestBodyInsertion(targets, true).insertRequestBodyAndContentType(editor, request.context)
    }
    HttpPlaceholdersReplacer(httpRequests).replace(editor)
  }
}

/** The request lines: one per method of each URL, with the first scheme and authority of the context. */
internal fun HttpRequestUrlsGenerationRequest.requestTexts(): List<String> {
  val authority = context.notEmpty().authoritiesWithScheme.first()
  return urls.flatMap { url -> url.methods.map { method -> "$method $authority${url.urlPresentation}" } }
}

/** Puts the caret inside the request's body, after its first character, if the request has a body. */
internal fun tryMoveCaretInsideRequestBody(httpRequest: HttpRequest, editor: Editor) {
  PsiDocumentManager.getInstance(httpRequest.project).commitDocument(editor.document)
  val body = httpRequest.requestBody ?: return
  editor.caretModel.moveToOffset(body.textRange.startOffset + 1)
}

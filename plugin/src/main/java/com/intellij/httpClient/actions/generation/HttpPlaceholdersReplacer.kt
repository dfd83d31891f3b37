/*
 * Turns the placeholder ranges of the given requests into template variables that the user can
 * edit in place. It waits for the document to be committed before creating the template builder.
 * Each range becomes a variable prefilled with its current text. The builder is then run inside an
 * undoable write command.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.TemplateBuilderImpl
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.suspendCancellableCoroutine

internal class HttpPlaceholdersReplacer(
  private val requests: Collection<HttpRequest>,
) {
  init {
    // An empty collection throws IllegalArgumentException, since the project, file and document
    // all come from the first request.
    require(requests.isNotEmpty())
  }

  private val project = requests.first().project
  /**
   * Every request's ranges are applied to this one file and document.
   */
  private val file = requests.first().containingFile as HttpRequestPsiFile
  private val document = requireNotNull(PsiDocumentManager.getInstance(project).getDocument(file))

  suspend fun replace(editor: Editor) {
    // The builder may only be created once the document is committed
    val builder = suspendCoroutine<TemplateBuilderImpl> { cont ->
      PsiDocumentManager.getInstance(project).performForCommittedDocument(document) {
        cont.resume(TemplateBuilderImpl(file))
      }
    }

    // The ranges are flattened lazily in request order, so numbering runs on across requests: two
    // ranges in the first request and one in the second give VAR0, VAR1 and VAR2.
    val allRanges = requests.asSequence().flatMap { it.placeholderRanges() }
    allRanges.forEachIndexed { index, range ->
      builder.replaceElement(file, range, "VAR$index", ConstantNode(range.subSequence(document.charsSequence).toString()), true)
    }

    suspendCancellableCoroutine<Unit> { cont ->
      WriteCommandAction.runWriteCommandAction(
        project,
        RestClientBundle.message("http.request.placeholder.inspection.message.fix"),
        null,
        Runnable {
          builder.run(editor, true)
          // Resumes as soon as builder.run returns, inside the write command.
          cont.resume(Unit)
        },
      )
    }
  }
}

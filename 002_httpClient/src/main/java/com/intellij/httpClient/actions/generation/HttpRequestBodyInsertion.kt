/*
 * Inserts a Content-Type header, and for JSON an empty body, after each request target whose
 * enclosing request's method is in METHODS_ALLOWING_REQUEST_BODY. The targets are filtered once,
 * at construction. For each one in turn, the caret is moved to the end of the target and a live
 * template adds the header. Each template is awaited by suspending until templateFinished, which
 * commits the document first. That commit lets the PSI check for a JSON header see the inserted
 * text before the body template is chosen.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.codeInsight.template.Template
import com.intellij.codeInsight.template.TemplateEditingAdapter
import com.intellij.codeInsight.template.TemplateManager
import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

internal class HttpRequestBodyInsertion(
  requestTargets: Collection<HttpRequestTarget>,
  private val stopAtVariants: Boolean,
) {
  init {
    // An empty collection throws here, before myProject calls first() on it.
    check(requestTargets.isNotEmpty())
  }

  /**
   * Uses a strict parent search, so the target itself never counts as the request; targets with no
   * enclosing request or method are dropped.
   */
  private val myFilteredRequestTargets = requestTargets
    .filter { PsiTreeUtil.getParentOfType(it, HttpRequest::class.java, true)?.getMethod()?.text in METHODS_ALLOWING_REQUEST_BODY }

  private val myProject = requestTargets.first().project

  suspend fun insertRequestBodyAndContentType(editor: Editor, context: RequestUrlContextInfo) {
    val contentTypes = context.contentTypes
    // With no content types to offer, no template runs for any request.
    if (contentTypes.isEmpty()) return

    for (url in myFilteredRequestTargets) {
      // Template text goes in at the caret, so the header lands directly after the request target.
      editor.caretModel.moveToOffset(url.endOffset)

      // For example, {"text/plain", "application/json"} defaults to application/json, while
      // {"text/plain"} defaults to text/plain.
      val contentTypeTemplate = contentTypeTemplate(contentTypes, suggestDefault(contentTypes), stopAtVariants)

      startTemplate(contentTypeTemplate, editor)

      // Stops at the first request whose chosen content type is not JSON
      if (!wasJsonContentTypeSelected(url)) {
        return
      }
      startTemplate(requestBodyTemplate(), editor)
    }
  }

  private suspend fun startTemplate(
    template: Template,
    editor: Editor,
  ): Boolean {
    // Resumes only after the user finishes or breaks off the template, and yields true unless it
    // was broken off.
    return suspendCancellableCoroutine { cont: CancellableContinuation<Boolean> ->
      TemplateManager.getInstance(myProject).startTemplate(editor, template, true, emptyMap(), object : TemplateEditingAdapter() {
        override fun templateFinished(template: Template, brokenOff: Boolean) {
          PsiDocumentManager.getInstance(myProject).commitDocument(editor.document)
          cont.resume(!brokenOff)
        }
      })
    }
  }

  private fun wasJsonContentTypeSelected(requestTarget: HttpRequestTarget): Boolean {
    // Reads the header from the request's PSI, which templateFinished has just committed.
    val httpRequest = requestTarget.run {
      PsiTreeUtil.getParentOfType(this, HttpRequest::class.java, true)
    }

    val selectedContentType = httpRequest
      ?.getHeaderField("Content-Type")
      ?.getValue(HttpRequestVariableSubstitutor.empty())

    // The match is exact, so a value such as "application/json; charset=utf-8" counts as not JSON.
    return selectedContentType == "application/json"
  }

  private fun suggestDefault(contentTypes: Set<String>): String {
    // Without JSON, the default is whichever type the set iterates first.
    return if (contentTypes.contains("application/json")) "application/json" else contentTypes.first()
  }

  private fun contentTypeTemplate(contentTypes: Set<String>,
                                  defaultContentType: String,
                                  stopAtVariants: Boolean): Template {
    return TemplateImpl("CONTENT_TYPE_TEMPLATE", "").apply {
      newLine()
      contentTypeHeader(contentTypes, defaultContentType, stopAtVariants)
    }
  }

  private fun requestBodyTemplate(): Template {
    return TemplateImpl("REQUEST_BODY_TEMPLATE", "").apply {
      // The blank line separates the header block from the body.
      emptyLine()
      emptyRequestBody()
    }
  }

  private fun Template.contentTypeHeader(contentTypeVariants: Set<String>,
                                         defaultContentType: String,
                                         shouldStop: Boolean) {
    addTextSegment("Content-Type: ")
    // For example, two variants with shouldStop true give an editable variable with both offered
    // and the default prefilled; one variant, or shouldStop false, inserts the default as plain
    // text.
    val shouldChooseVariants = contentTypeVariants.size > 1 && shouldStop

    if (shouldChooseVariants) {
      val choices = ConstantNode(defaultContentType).withLookupStrings(contentTypeVariants)
      // The final true makes the template stop at this variable even though it already has a
      // value.
      addVariable("CONTENT_TYPE", choices, ConstantNode(defaultContentType), true)
    } else {
      addTextSegment(defaultContentType)
    }
  }

  private fun Template.emptyRequestBody() {
    addTextSegment("{}")
  }

  private fun Template.newLine() {
    addTextSegment("\n")
  }

  private fun Template.emptyLine() {
    addTextSegment("\n\n")
  }
}

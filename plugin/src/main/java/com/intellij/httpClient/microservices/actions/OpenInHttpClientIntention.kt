/*
 * Turns a URL under the caret into HTTP Client request generation. Availability checks the caret
 * element and up to two of its ancestors for references. It accepts a web reference whose
 * generation result unwraps to a non-empty list, or a URL path reference that is at its end. On
 * invoke, the requests are built in a non-blocking read action off the UI thread and handed to
 * generateRequestsFromEditor on the UI thread. Manager splits a URL into scheme, authority and
 * path and resolves them into one GET generation request or an error.
 */
package com.intellij.httpClient.microservices.actions

import com.intellij.codeInsight.intention.HighPriorityAction
import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction
import com.intellij.httpClient.RestClientIcons
import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlPathInfo
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.actions.generation.RequestUrlContextInfo
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.unwrapSuccess
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.microservices.HttpRequestMicroservicesUtil
import com.intellij.microservices.url.UrlConstants
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.paths.WebReference
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Iconable
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import com.intellij.psi.util.parents
import com.intellij.util.concurrency.AppExecutorUtil

import javax.swing.Icon

class OpenInHttpClientIntention : PsiElementBaseIntentionAction(), Iconable, HighPriorityAction {
  override fun getText(): String = RestClientBundle.message("http.request.generate.request.in.http.client.action.message")

  override fun getFamilyName() = text

  override fun getIcon(flags: Int): Icon = RestClientIcons.Http_requests_filetype

  /**
   * invoke does its PSI reading in its own background read action, so it is not run under a write
   * action.
   */
  override fun startInWriteAction() = false

  override fun checkFile(file: PsiFile?): Boolean {
    // A null file is rejected, and the intention is never offered inside HTTP request language
    // files.
    return file != null && file.language != HttpRequestLanguage
  }

  override fun isAvailable(project: Project, editor: Editor?, element: PsiElement): Boolean {
    val references = getSuspectReferences(element)
    val webReference = getWebReference(references, editor)
    // For the web reference this runs the full URL parse and resolution, not just a type check.
    return webReference.isSuitableWebReference(project) || getUrlPathReference(references) != null
  }

  private fun WebReference?.isSuitableWebReference(project: Project): Boolean {
    return this != null && isHttpRequestTarget && Manager.generationRequestsFromUrl(project, url).unwrapSuccess().isNotEmpty()
  }

  private fun getSuspectReferences(
    element: PsiElement
  ): Array<PsiReference> {
    // parents(true) includes the element itself, so take(3) covers the element, its parent and its
    // grandparent. The first worthy one supplies all of its references. If none qualifies, the
    // empty array makes both reference lookups return null.
    return element.parents(true)
      .take(3)
      .firstOrNull(WebReference::isWebReferenceWorthy)
      ?.references
    ?: emptyArray()
  }

  private fun getUrlPathReference(references: Array<PsiReference>): UrlPathReference? {
    return references
      .filterIsInstance<UrlPathReference>()
      .firstOrNull { it.isAtEnd }
  }

  /** The web reference under the caret: one element (such as plain text) may hold several. */
  private fun getWebReference(references: Array<PsiReference>, editor: Editor?): WebReference? {
    return references.filterIsInstance<WebReference>().firstOrNull { editor == null || it.absoluteRange.containsOffset(editor.caretModel.offset) }
  }

  override fun invoke(project: Project, editor: Editor?, element: PsiElement) {
    // isAvailable accepts a null editor, but invoke does nothing without one because the UI step
    // needs it.
    if (editor == null) return

    val references = getSuspectReferences(element)
    val urlPathReference = getUrlPathReference(references)

    ReadAction
      .nonBlocking<List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>?> {
        // Here a path reference takes priority over a web reference. isAvailable accepts either
        // one.
        if (urlPathReference != null) {
          HttpRequestMicroservicesUtil.generationRequestsFromUrlPathContext(project, urlPathReference.context)
        } else {
          // The caret offset is read at execution time. A null result makes the UI step skip
          // generation.
          val webReference = getWebReference(references, editor) ?: return@nonBlocking null
          Manager.generationRequestsFromUrl(project, webReference.url)
        }
      }
      // coalesce per editor file when one is known
      .coalesceBy(*(editor.virtualFile?.let { arrayOf(this, it) } ?: arrayOf(this)))
      .expireWhen { project.isDisposed }
      .finishOnUiThread(ModalityState.current()) { requests ->
        if (requests != null) {
          // This runs only if the task was not expired by project disposal or superseded by a
          // coalesced newer run.
          generateRequestsFromEditor(requests, project, editor)
        }
      }
      .submit(AppExecutorUtil.getAppExecutorService())
  }

  internal object Manager {
    fun generationRequestsFromUrl(
      project: Project,
      url: String
    ): List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>> {
      val result: PartialResult<Triple<String, String, String>, WebReferenceParseError> = parseWebReference(url)

      // The result is always a one-element list. A parse Error passes through unchanged because
      // its error type is a HttpRequestPresentableError.
      return listOf(
        when (result) {
          is PartialResult.Success -> resolveUrlPath(project, result.result)
          is PartialResult.PartialSuccess -> resolveUrlPath(project, result.result)
          is PartialResult.Error -> result
        }
      )
    }

    private class WebReferenceParseError(override val message: String) : HttpRequestPresentableError

    private fun resolveUrlPath(
      project: Project,
      parsed: Triple<String, String, String>
    ): PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError> {
      val (scheme, authority, urlPath) = parsed
      // The path is resolved with GET as its only method. The context gets exactly one scheme and
      // one authority, and an Error from either step is returned as-is.
      return when (val pathInfo = HttpRequestUrlPathInfo.create(project, urlPath, listOf("GET"))) {
        is PartialResult.Success -> {
          RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
            .map { HttpRequestUrlsGenerationRequest(listOf(pathInfo.result), it) }
        }
        is PartialResult.PartialSuccess -> {
          RequestUrlContextInfo.create(project, listOf(scheme), listOf(authority))
            .map { HttpRequestUrlsGenerationRequest(listOf(pathInfo.result), it) }
        }
        is PartialResult.Error -> pathInfo
      }
    }

    private fun parseWebReference(url: String): PartialResult<Triple<String, String, String>, WebReferenceParseError> {
      // The scheme must be followed directly by "://". A URL such as "https:/x", or one with an
      // unlisted scheme, yields the scheme error.
      val scheme = UrlConstants.HTTP_SCHEMES.find { url.startsWith("$it://") }
                   ?: return PartialResult.Error(WebReferenceParseError(RestClientBundle.message("http.request.open.in.http.client.intention.web.reference.scheme.error.message")))

      val withoutPrefix = url.removePrefix("$scheme://")
                            .takeIf { it.isNotEmpty() }
                          ?: return PartialResult.Error(WebReferenceParseError(RestClientBundle.message("http.request.open.in.http.client.intention.web.reference.authority.error.message")))

      // With limit 2, only the first slash splits the text. "example.com/api/v1?x=1" gives
      // authority "example.com" and path "api/v1?x=1", without the leading slash. Input with no
      // slash gives an empty path.
      val parsedWebReference = withoutPrefix.split("/", limit = 2)
      val authority = parsedWebReference[0]
      val urlPath = parsedWebReference.getOrNull(1) ?: ""
      return PartialResult.Success(Triple(scheme, authority, urlPath))
    }
  }
}

/*
 * Decides whether an authority or path is acceptable by building a one-line GET request from it,
 * parsing it, and checking that the parse gives back the same URL without errors.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.http.request.HttpRequestPsiFactory
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.impl.HttpRequestPsiImplUtil
import com.intellij.openapi.project.Project
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.concurrency.annotations.RequiresReadLock

/**
 * Checks if generated request has valid scheme, authority or url path.
 */
object UrlChecker {

  @RequiresReadLock
  fun isValidRequest(project: Project, url: String = "/intellijRulez", authority: String = "localhost:8000"): Boolean {
    val urlToCheck = "http://$authority$url"
    val dummyRequest = "GET $urlToCheck"
    val dummyFile = HttpRequestPsiFactory.createDummyFile(project, dummyRequest)
    val request = HttpRequestPsiUtils.getFirstRequest(dummyFile)
    // All four checks must pass; a missing target, a URL read back differently or any error
    // element rejects the input.
    return request != null
           && request.requestTarget != null
           && checkGeneratedUrlIsEqualsTo(request, urlToCheck)
           && !PsiTreeUtil.hasErrorElements(request)
  }

  private fun checkGeneratedUrlIsEqualsTo(request: HttpRequest, url: String): Boolean {
    // Trailing slashes are trimmed on both sides, so a URL ending in / still matches its parsed
    // form.
    val httpPath = HttpRequestPsiImplUtil.getHttpUrl(request, HttpRequestVariableSubstitutor.empty())?.trimEnd('/')
    return (url.trimStart('/')
      .trimEnd('/')) == httpPath
  }

}

package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.actions.generation.HTTP_REQUEST_PLACEHOLDER
import com.intellij.httpClient.actions.generation.HttpRequestPresentableError
import com.intellij.httpClient.actions.generation.HttpRequestUrlsGenerationRequest
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.microservices.endpoints.getGenerationRequestsFromUrlTargetInfos
import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.resolveTargets
import com.intellij.openapi.project.Project
import com.intellij.util.concurrency.annotations.RequiresReadLock

object HttpRequestMicroservicesUtil {
  /** Writes a path segment the way a request file does: a variable segment as `{{name}}`. */
  @JvmField
  val HTTP_REQUEST_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
    override fun patternMatch(segment: UrlPath.PathSegment): String = when (segment) {
      is UrlPath.PathSegment.Exact -> segment.value
      is UrlPath.PathSegment.Variable -> "{{${segment.variableName.orEmpty()}}}"
    }
  }

  /** The path of a request for [path]: `/` and its segments; a variable without a name is a placeholder. */
  @JvmStatic
  fun getHttpRequestUrlByUrlPath(path: UrlPath): String = path.segments.joinToString("/", prefix = "/") {
    if (it is UrlPath.PathSegment.Variable && it.variableName == null) HTTP_REQUEST_PLACEHOLDER else HTTP_REQUEST_RENDERER.patternMatch(it)
  }

  /** The requests for the endpoints [context] leads to and the errors of the endpoints that have none; null if it leads nowhere. */
  @RequiresReadLock
  fun generationRequestsFromUrlPathContext(
    project: Project,
    context: UrlPathContext,
  ): List<PartialResult<HttpRequestUrlsGenerationRequest, HttpRequestPresentableError>>? {
    val result = getGenerationRequestsFromUrlTargetInfos(project, context.resolveTargets(project).toList())
    val errors = result.errors.map { it.additionalInfo } + result.invalidUrls.map { it.additionalInfo }
    return (result.requests.map { PartialResult.Success(it) } + errors.map { PartialResult.Error(it) }).ifEmpty { null }
  }
}

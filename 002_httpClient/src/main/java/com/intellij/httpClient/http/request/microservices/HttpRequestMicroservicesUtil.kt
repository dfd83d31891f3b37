package com.intellij.httpClient.http.request.microservices

import com.intellij.microservices.url.UrlPath

object HttpRequestMicroservicesUtil {
  /** Writes a path segment the way a request file does: a variable segment as `{{name}}`. */
  @JvmField
  val HTTP_REQUEST_RENDERER: UrlPath.PathSegmentRenderer = object : UrlPath.PathSegmentRenderer {
    override fun patternMatch(segment: UrlPath.PathSegment): String = when (segment) {
      is UrlPath.PathSegment.Exact -> segment.value
      is UrlPath.PathSegment.Variable -> "{{${segment.variableName.orEmpty()}}}"
    }
  }
}

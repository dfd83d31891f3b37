// Stand-in for the host IDE API (microservices URL support): finds the endpoints (host.OpenApiEndpoints) a URL path
// leads to; a variable segment on either side matches any segment.
package com.intellij.microservices.url

import com.intellij.openapi.project.Project
import host.OpenApiEndpoints

class UrlResolveRequest(val path: UrlPath)

class UrlResolverManager private constructor(private val project: Project) {
  fun resolve(request: UrlResolveRequest): List<UrlTargetInfo> =
    OpenApiEndpoints.targets(project).filter { matches(request.path.segments, it.path.segments) }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): UrlResolverManager = UrlResolverManager(project)

    internal fun matches(path: List<UrlPath.PathSegment>, target: List<UrlPath.PathSegment>): Boolean = path.size == target.size &&
      path.zip(target).all { (a, b) -> a !is UrlPath.PathSegment.Exact || b !is UrlPath.PathSegment.Exact || a.value == b.value }
  }
}

/** The targets without repeats (the stand-in resolves exact matches only). */
fun filterBestUrlPathMatches(targets: Iterable<UrlTargetInfo>): Set<UrlTargetInfo> = targets.toSet()

// Stand-in for the host IDE API (microservices URL support): an endpoint a URL can lead to (here: an
// operation of an OpenAPI file, see host.OpenApiEndpoints), with its schemes, authorities, path, methods, query
// parameters, the content types of its request body, its OpenAPI model and the PSI element that declares it.
package com.intellij.microservices.url

import com.intellij.microservices.oas.OpenApiSpecification
import com.intellij.psi.PsiElement

class UrlTargetInfo(
  val schemes: List<String>,
  val path: UrlPath,
  val methods: Set<String>,
  val contentTypes: List<String>,
  private val element: PsiElement,
  val authorities: List<Authority> = emptyList(),
  val queryParameters: List<UrlQueryParameter> = emptyList(),
  internal val specification: OpenApiSpecification? = null,
) {
  fun resolveToPsiElement(): PsiElement = element
}

/** The host (and port) part of a URL; [Exact] is written out. */
sealed class Authority {
  class Exact(val text: String) : Authority()
}

class UrlQueryParameter(val name: String)

// Stand-in for the host IDE API (microservices URL support): an endpoint a URL can lead to (here: an
// operation of an OpenAPI file, see host.OpenApiEndpoints), with its schemes, path, methods, the content
// types of its request body, and the PSI element that declares it.
package com.intellij.microservices.url

import com.intellij.psi.PsiElement

class UrlTargetInfo(
  val schemes: List<String>,
  val path: UrlPath,
  val methods: Set<String>,
  val contentTypes: List<String>,
  private val element: PsiElement,
) {
  fun resolveToPsiElement(): PsiElement = element
}

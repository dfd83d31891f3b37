// Stand-in for the host IDE API: an HTTP header inspection with a list of custom header names it accepts.
package com.intellij.microservices.inspection

import com.intellij.psi.PsiElement

interface HttpHeaderInspection {
  var customHeadersEnabled: Boolean

  val customHeaders: MutableSet<String>

  fun addCustomHeader(header: String)

  fun isCustomHeader(header: String, psiElement: PsiElement): Boolean
}

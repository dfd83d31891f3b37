/*
 * Reports invalid HTTP header names in request files and accepts a user-maintained set of custom
 * names. The visitor passes the text of each header field name to checkHeader, and isCustomHeader
 * answers with the enabled flag and the set. The options pane and the option controller edit that
 * same flag and set.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInspection.ProblemsHolder
import com.intellij.codeInspection.options.OptPane
import com.intellij.codeInspection.options.OptionController
import com.intellij.httpClient.http.request.psi.HttpHeaderFieldName
import com.intellij.microservices.MicroservicesBundle
import com.intellij.microservices.inspection.HttpHeaderInspection
import com.intellij.microservices.inspection.HttpHeaderInspectionBase
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor

/**
 * Creates Inspection on [HttpHeaderFieldName] and checks it for validity.
 */
class HttpRequestIncorrectHttpHeaderInspection : HttpHeaderInspectionBase(), HttpHeaderInspection {
  override var customHeadersEnabled: Boolean = true

  override val customHeaders: MutableSet<String> = mutableSetOf()

  /**
   * Replaces the contents in place rather than the set itself, because customHeaders is a val that
   * the options binding reads and writes.
   */
  fun setCustomHeaders(headers: Set<String>) {
    customHeaders.clear()
    customHeaders.addAll(headers)
  }

  override fun addCustomHeader(header: String) {
    customHeaders.add(header)
  }

  override fun isCustomHeader(header: String, psiElement: PsiElement): Boolean {
    // Matching is exact and case-sensitive: with "X-Trace" stored, "x-trace" yields false. Turning
    // the checkbox off makes no name count as custom.
    return customHeadersEnabled && customHeaders.contains(header)
  }

  override fun buildVisitor(holder: ProblemsHolder, isOnTheFly: Boolean): PsiElementVisitor =
    object : PsiElementVisitor() {
      override fun visitElement(element: PsiElement) {
        super.visitElement(element)
        if (element is HttpHeaderFieldName)
          checkHeader(holder, element.text, element)
      }
    }

  override fun getOptionsPane(): OptPane =
    OptPane.pane(
      OptPane.checkbox(
        ::customHeadersEnabled.name,
        MicroservicesBundle.message("inspection.incorrect.http.header.panel.checkbox.text"),
        OptPane.stringList(::customHeaders.name, "")
      )
    )

  override fun getOptionController(): OptionController =
    super.getOptionController()
      .onValue(::customHeaders.name, { ArrayList(customHeaders)},
               { cc ->
                 customHeaders.clear()
                 customHeaders.addAll(cc)
               })

}

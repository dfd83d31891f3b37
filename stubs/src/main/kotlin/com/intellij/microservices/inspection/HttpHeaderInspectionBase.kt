// Stand-in for the host IDE API: the base of inspections of HTTP header names. A name is known when it is one of the
// header names of Apache HttpCore's org.apache.http.HttpHeaders or Netty's HttpHeaderNames (in any case) or, for an HttpHeaderInspection, one of
// its custom headers; an unknown one is reported with a fix that adds it to the inspection's custom headers (kept in
// the project's inspection profile).
package com.intellij.microservices.inspection

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemDescriptor
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.codeInspection.ProblemsHolder
import com.intellij.microservices.MicroservicesBundle
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import io.netty.handler.codec.http.HttpHeaderNames
import io.netty.util.AsciiString
import org.apache.http.HttpHeaders
import java.lang.reflect.Modifier

abstract class HttpHeaderInspectionBase : LocalInspectionTool() {
  protected fun checkHeader(holder: ProblemsHolder, headerName: String, element: PsiElement) {
    if (headerName.lowercase() in KNOWN_HEADERS) return
    val inspection = this as? HttpHeaderInspection
    if (inspection != null && inspection.isCustomHeader(headerName, element)) return
    val fixes = listOfNotNull(inspection?.let { AddCustomHeaderFix(it, headerName) })
    holder.registerProblem(element, MicroservicesBundle.message("inspection.incorrect.http.header.problem"),
                           ProblemHighlightType.GENERIC_ERROR_OR_WARNING, *fixes.toTypedArray())
  }

  private class AddCustomHeaderFix(private val inspection: HttpHeaderInspection, private val header: String) : LocalQuickFix {
    override fun getFamilyName(): String = MicroservicesBundle.message("inspection.incorrect.http.header.add.custom.fix.family")

    override fun getName(): String = MicroservicesBundle.message("inspection.incorrect.http.header.add.custom.fix", header)

    override fun applyFix(project: Project, descriptor: ProblemDescriptor) {
      inspection.addCustomHeader(header)
    }
  }

  private companion object {
    val KNOWN_HEADERS: Set<String> = (HttpHeaders::class.java.fields + HttpHeaderNames::class.java.fields)
      .filter { Modifier.isStatic(it.modifiers) && (it.type == String::class.java || it.type == AsciiString::class.java) }
      .mapTo(HashSet()) { it.get(null).toString().lowercase() }
  }
}

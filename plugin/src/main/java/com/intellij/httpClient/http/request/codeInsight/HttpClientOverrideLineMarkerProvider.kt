/*
 * Puts a right-aligned gutter marker on a file variable's name when its value references a
 * variable with the same name that resolves to a JSON property. Clicking the marker navigates to
 * that property through a smart pointer.
 */
package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.codeInsight.daemon.LineMarkerProviderDescriptor
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.icons.AllIcons
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.editor.markup.GutterIconRenderer
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.createSmartPointer

class HttpClientOverrideLineMarkerProvider : LineMarkerProviderDescriptor() {
  override fun getName(): String = RestClientBundle.message("http.client.file.variable.line.marker.name")
  override fun getLineMarkerInfo(element: PsiElement): LineMarkerInfo<*>? {
    if (element !is HttpFileVariable) return null

    val identifier = element.nameIdentifier ?: return null
    val name = element.name
    // A null or empty name gets no marker, even when an identifier exists.
    if (name.isNullOrEmpty()) return null

    val list: List<HttpVariable> = element.fileVariableValue?.variableList ?: emptyList()

    // For example, `@host = {{host}}` gets a marker when `{{host}}` resolves to a JSON property.
    for (variable in list) {
      if (variable.name == element.name) {
        // An unresolved reference does not end the search; later references with the same name are
        // still checked.
        val resolved: PsiElement = variable.resolve() ?: continue
        if (resolved is JsonProperty) {

          // The pointer is resolved when the marker is clicked. If the property no longer exists,
          // the pointer gives null and no navigation happens.
          val pointer = resolved.createSmartPointer()
          // Returns on the first matching reference, so each file variable gets at most one
          // marker.
          return LineMarkerInfo(
            identifier,
            identifier.textRange,
            AllIcons.Gutter.OverridingMethod,
            { RestClientBundle.message("http.client.file.variable.overrides.env.line.marker.tooltip") },
            { _, _ -> pointer.element?.navigate(true) },
            GutterIconRenderer.Alignment.RIGHT
          ) { RestClientBundle.message("http.client.file.variable.overrides.env.line.marker.tooltip") }
        }
      }
    }

    return null
  }
}

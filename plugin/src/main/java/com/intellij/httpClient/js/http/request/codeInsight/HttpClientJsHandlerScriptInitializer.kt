/*
 * Links JavaScript handler script files to the "HTTP Pre-Request and Response Handler" library in
 * the project's JS library mappings. It returns true only when it adds that link. Non-JS files,
 * files without a virtual file, and files already linked give false.
 */
package com.intellij.httpClient.js.http.request.codeInsight

import com.intellij.httpClient.http.request.codeInsight.HttpClientHandlerScriptInitializer
import com.intellij.lang.javascript.library.JSLibraryMappings
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.psi.PsiFile

internal class HttpClientJsHandlerScriptInitializer : HttpClientHandlerScriptInitializer {
  override fun initializeScriptFile(file: PsiFile): Boolean {
    if (file !is JSFile) return false

    val libraryMappings = JSLibraryMappings.getInstance(file.project)
    if (file.virtualFile != null && !libraryMappings.isAssociatedWith(file.virtualFile, "HTTP Pre-Request and Response Handler")) {
      libraryMappings.associate(file.virtualFile, "HTTP Pre-Request and Response Handler", true)
      return true
    }

    return false
  }
}

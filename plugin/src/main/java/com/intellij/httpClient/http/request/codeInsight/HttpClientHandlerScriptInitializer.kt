package com.intellij.httpClient.http.request.codeInsight

import com.intellij.psi.PsiFile

/**
 * Prepares the file of a handler script for editing (extension point `com.intellij.httpClient.handlerScriptInitializer`).
 */
interface HttpClientHandlerScriptInitializer {
  /** Prepares [file]; true when it changed something. */
  fun initializeScriptFile(file: PsiFile): Boolean
}

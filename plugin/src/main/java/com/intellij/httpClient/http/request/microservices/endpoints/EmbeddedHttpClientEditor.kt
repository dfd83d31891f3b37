package com.intellij.httpClient.http.request.microservices.endpoints

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

/**
 * The request editor embedded in the endpoints view; the request files it shows are marked.
 */
class EmbeddedHttpClientEditor {
  companion object {
    private val IN_EMBEDDED_EDITOR = Key.create<Boolean>("http.client.in.embedded.editor")

    @JvmStatic
    fun isInEmbeddedHttpClientEditor(file: PsiFile): Boolean = file.getUserData(IN_EMBEDDED_EDITOR) == true
  }
}

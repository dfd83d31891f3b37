/*
 * Root PSI element of HTTP request language files; it reports the HTTP request file type and a
 * fixed debug name.
 */
package com.intellij.httpClient.http.request

import com.intellij.extapi.psi.PsiFileBase
import com.intellij.openapi.fileTypes.FileType
import com.intellij.psi.FileViewProvider

class HttpRequestPsiFile(viewProvider: FileViewProvider) : PsiFileBase(viewProvider, HttpRequestLanguage) {
  override fun getFileType(): FileType = HttpRequestFileType.INSTANCE

  override fun toString(): String = "HTTP Request File"
}

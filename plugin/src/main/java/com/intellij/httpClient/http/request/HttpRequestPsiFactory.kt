/*
 * Builds throwaway PSI from HTTP request text, for edits that need freshly parsed elements.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil

object HttpRequestPsiFactory {
  /**
   * The file exists only in memory, is named dummy.http, and is parsed as an HTTP request file
   * whatever the text.
   */
  @JvmStatic
  fun createDummyFile(project: Project, text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("dummy.http", HttpRequestFileType.INSTANCE, text)

  /**
   * The name element of `@name = value`, to replace the name of a file variable.
   */
  @JvmStatic
  fun createVariableIdentifier(project: Project, name: String): PsiElement? =
    PsiTreeUtil.findChildOfType(createDummyFile(project, "@$name = value"), HttpFileVariable::class.java)?.nameIdentifier
}

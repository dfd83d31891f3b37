/*
 * Turns response text into a PSI file for display. The text is first reformatted for its file type
 * and then parsed into a file created from that text, all inside a read action.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory

object HttpRequestResponsePresentationHelper {
  /** [text] as a file of [fileType], formatted as the console shows such text (JSON re-indented). */
  @JvmStatic
  fun getFormattedFile(project: Project, fileType: FileType, text: String): PsiFile = runReadAction {
    // The file name comes from the type's default extension, for example response.json for JSON.
    PsiFileFactory.getInstance(project).createFileFromText("response." + fileType.defaultExtension, fileType,
                                                           HttpClientExecutionUtil.formatResponse(text, fileType))
  }

  /**
   * This calls the same code, so both variants return synchronously.
   */
  @JvmStatic
  fun getFormattedFileSync(project: Project, fileType: FileType, text: String): PsiFile = getFormattedFile(project, fileType, text)
}

package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.openapi.fileTypes.FileType
import javax.swing.Icon

/**
 * The file type of PDF response bodies, which the response console shows in place.
 */
object PdfFileType : FileType {
  override fun getName(): String = "PDF"

  override fun getDescription(): String = "PDF"

  override fun getDefaultExtension(): String = "pdf"

  override fun getIcon(): Icon? = null

  override fun isBinary(): Boolean = true
}

package com.intellij.httpClient.execution.common

import com.intellij.openapi.fileTypes.FileType

/**
 * What a response body looks like as a file: its file type, extension and, when known, its name.
 */
interface CommonClientBodyFileHint {
  val fileTypeHint: FileType?

  val fileExtensionHint: String?

  val fileNameHint: String?
}

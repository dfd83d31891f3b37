package com.intellij.httpClient.http.request

import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType

object HttpRequestFileUtils {
  /** The registered file type for a body of [mimeType] (`application/json` -> JSON), or null when none fits. */
  @JvmStatic
  fun findFileType(mimeType: String?): FileType? {
    if (mimeType.isNullOrBlank()) return null
    val extension = HttpRequestHandler.extensionForMimeType(mimeType.substringBefore(';').trim())
    return FileTypeRegistry.getInstance().getFileTypeByExtension(extension).takeIf { it !is UnknownFileType }
  }
}

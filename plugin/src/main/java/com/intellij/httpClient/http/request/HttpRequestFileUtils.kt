package com.intellij.httpClient.http.request

import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.httpClient.http.request.run.HttpRequestHistoryManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.project.Project
import java.nio.file.Path

object HttpRequestFileUtils {
  /** The registered file type for a body of [mimeType] (`application/json` -> JSON), or null when none fits. */
  @JvmStatic
  fun findFileType(mimeType: String?): FileType? {
    if (mimeType.isNullOrBlank()) return null
    val extension = HttpRequestHandler.extensionForMimeType(mimeType.substringBefore(';').trim())
    return FileTypeRegistry.getInstance().getFileTypeByExtension(extension).takeIf { it !is UnknownFileType }
  }

  /** Whether [path] is one of the files the plug-in keeps for itself: the request history under `.idea/httpRequests`. */
  @JvmStatic
  fun isHttpRequestSystemFile(project: Project, path: String): Boolean {
    val historyDir = HttpRequestHistoryManager.getInstance(project).logFile?.parent ?: return false
    return Path.of(path).normalize().startsWith(historyDir.normalize())
  }
}

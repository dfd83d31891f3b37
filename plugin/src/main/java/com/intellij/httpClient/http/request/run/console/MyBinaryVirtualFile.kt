/*
 * Presents another VirtualFile's bytes under a read-only "tmp." name with the given extension and
 * file type. Reads go to the wrapped file, and any attempt to write throws.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.testFramework.LightVirtualFileBase
import java.io.InputStream
import java.io.OutputStream

internal class MyBinaryVirtualFile(private val innerFile: VirtualFile, fileType: FileType, fileExtensionHint: String) : LightVirtualFileBase(
  "tmp.${fileExtensionHint}", fileType, 0) {
  init {
    isWritable = false
  }

  override fun getOutputStream(requestor: Any?, newModificationStamp: Long, newTimeStamp: Long): OutputStream {
    throw IllegalStateException("Cannot modify file")
  }

  /**
   * Bytes are read from innerFile on each call, so this object holds no content of its own.
   */
  override fun contentsToByteArray(): ByteArray {
    return innerFile.contentsToByteArray()
  }

  override fun getInputStream(): InputStream {
    return innerFile.inputStream
  }
}

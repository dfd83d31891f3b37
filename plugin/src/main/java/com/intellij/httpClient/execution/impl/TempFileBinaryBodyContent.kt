/*
 * Keeps a downloaded binary response body in a temporary virtual file and, when asked to write it
 * out, puts that file in place of an existing target under the target's name. The file is held in
 * an atomic reference that both writeToFile and fileWithContent read. The move runs as a write
 * action on the EDT.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.util.Computable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicReference

internal class TempFileBinaryBodyContent(
  override val size: Int,
  tempFile: VirtualFile,
  override val downloadingTime: Long,
) : CommonClientResponseBody.Binary.Content {

  private val currentFile: AtomicReference<VirtualFile> = AtomicReference(tempFile)

  override suspend fun writeToFile(virtualFile: VirtualFile) {
    // Only a target that already exists on the local file system is replaced; otherwise nothing
    // happens.
    if (LocalFileSystem.getInstance().exists(virtualFile).not()) return
    // Name and parent are read before the target is deleted inside the write action.
    val file = currentFile.get()
    val name = virtualFile.name
    val parent = virtualFile.parent
    withContext(Dispatchers.EDT) {
      // replace the target with the downloaded file, going through a free temporary name if the file's name is taken in the target folder
      ApplicationManager.getApplication().runWriteAction(
        Computable {
          virtualFile.delete(this)
          if (parent.findChild(file.name) == null) {
            file.move(this, parent)
            file.rename(this, name)
          }
          else {
            // The name must be free in both folders. For example, if "tmp_" and "tmp_0" exist in
            // either folder, the name chosen is "tmp_1".
            val tmpName =
              if (parent.findChild("tmp_") == null && file.parent.findChild("tmp_") == null)
                "tmp_"
              else
                "tmp_" + (0..Int.MAX_VALUE).firstOrNull { parent.findChild("tmp_$it") == null && file.parent.findChild("tmp_$it") == null }

            // Renaming first keeps the move from clashing with the existing child of the same name
            // in the target folder.
            file.rename(file, tmpName)
            file.move(file, parent)
            file.rename(file, name)
          }
        }
      )
      currentFile.set(file)
    }
  }

  override val fileWithContent: VirtualFile
    get() = currentFile.get()
}

/*
 * Creates on demand a temporary directory holding a read-only what's-new file plus extra files
 * contributed by EP_NAME extensions, and hands the file out as a VirtualFile. The cached file and
 * directory are written under a lock by getWhatsNewFile and by the extension change listener. That
 * listener deletes the directory on the IO dispatcher and clears the file, so the next request
 * rebuilds it. Disposing the service deletes the directory as well.
 */
package com.intellij.httpClient.http.request.notification

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.io.NioFiles
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.io.createFile
import java.nio.file.Path
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.io.path.writeText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Service
class HttpClientWhatsNewContentService(private val scope: CoroutineScope) : Disposable {
  companion object {
    @JvmStatic
    fun getInstance(): HttpClientWhatsNewContentService {
      val serviceClass = HttpClientWhatsNewContentService::class.java
      return ApplicationManager.getApplication().getService(serviceClass) ?: throw RuntimeException(
        "Cannot find service " + serviceClass.name + " (classloader=${serviceClass.classLoader}, client=${ClientId.currentOrNull})"
      )
    }
  }

  /**
   * Cache of the last created file and its directory, written only while lock is held.
   */
  private var file: VirtualFile? = null
  private var directory: VirtualFile? = null
  private val lock = ReentrantLock()

  init {
    // Registered with this service as its parent disposable, so the listener goes away when the
    // service is disposed.
    EP_NAME.addChangeListener(
      {
        scope.launch(Dispatchers.IO) {
          // content providers changed: drop the stale directory so the file is recreated on next request
          lock.withLock {
            directory?.let { deleteFile(it) }
            file = null
          }
        }
      }, this
    )
  }

  @RequiresBackgroundThread
  fun getWhatsNewFile(): VirtualFile? = lock.withLock {
    // A cached file is reused only while it still exists on disk; otherwise a fresh temporary
    // directory is built.
    file?.takeIf { it.exists() }?.let { return it }
    try {
      val parent = createDirectory()
      // Refreshing makes the VFS see the files just written through NIO; if the lookup fails, file
      // becomes null and the next call tries again.
      val vParent = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(parent)
      val vFile = vParent?.findChild(WHATS_NEW_FILE_NAME)
      directory = vParent
      file = vFile
    }
    catch (e: Exception) {
      // After a failure the method returns whatever file already held, which is null if nothing
      // was created before.
      LOG.warn("Cannot create whats new directory", e)
    }
    return file
  }

  /**
   * Neither locks nor creates anything, so it returns null until getWhatsNewFile has succeeded.
   */
  fun getWhatsNewFileIfCreated(): VirtualFile? = file

  private fun createDirectory(): Path {
    // Each call creates a new uniquely named directory with this prefix.
    val directory = FileUtil.createTempDirectory("whats-new-dir", null).toPath()
    directory.resolve(WHATS_NEW_FILE_NAME).let {
      val file = it.createFile()
      file.writeText(getWhatsNewFileContent())
      // Only the main file is made read-only; the extension files stay writable.
      NioFiles.setReadOnly(file, true)
    }
    EP_NAME.extensionList.forEach {
      it.additionalFiles.forEach { additional ->
        directory.resolve(additional.subPath).let { path ->
          val file = path.createFile()
          file.writeText(additional.content)
        }
      }
    }
    return directory
  }

  override fun dispose() {
    directory?.let { deleteFile(it) }
  }

  private fun deleteFile(file: VirtualFile) {
    try {
      NioFiles.deleteRecursively(file.toNioPath())
    }
    catch (e: Throwable) {
      // The exception is swallowed and logged without its stack trace, so the caller carries on.
      LOG.warn("Cannot delete file!!")
    }
  }
}

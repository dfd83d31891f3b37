/*
 * Answers file reads for a GraalVM context. Three bundled handler script names are served from the
 * handler's templates, and every other path is read from the "temp" virtual file system under
 * /src. Each file is loaded whole into an in-memory channel. Access checks, directory creation and
 * deletion return without doing anything, and attribute reads return an empty map.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.openapi.vfs.VirtualFileManager
import org.apache.commons.compress.utils.IOUtils
import org.apache.commons.compress.utils.SeekableInMemoryByteChannel
import org.graalvm.polyglot.io.FileSystem
import java.net.URI
import java.nio.channels.SeekableByteChannel
import java.nio.file.AccessMode
import java.nio.file.DirectoryStream
import java.nio.file.LinkOption
import java.nio.file.OpenOption
import java.nio.file.Path
import java.nio.file.attribute.FileAttribute
import kotlin.io.path.name

internal class JsContextFileSystem(private val handler: HttpClientGraalVmJsHandler) : FileSystem {
  override fun parsePath(uri: URI): Path {
    return Path.of(uri)
  }

  override fun parsePath(path: String): Path {
    return Path.of(path)
  }

  override fun checkAccess(path: Path?, modes: Set<AccessMode>?, vararg linkOptions: LinkOption?) {
  }

  override fun createDirectory(dir: Path?, vararg attrs: FileAttribute<*>?) {
  }

  override fun delete(path: Path?) {
  }

  // Bundled handler scripts come from the plugin templates, everything else from the "temp" virtual file system
  override fun newByteChannel(
    path: Path,
    options: Set<OpenOption?>?,
    vararg attrs: FileAttribute<*>?
  ): SeekableByteChannel {
    return if (isPluginJsFile(path)) {
      val templateSource = handler.readJsHandlerTemplate(path.name)
      SeekableInMemoryByteChannel(IOUtils.toByteArray(templateSource.byteInputStream()))
    }
    else {
      val tempFileSystem = VirtualFileManager.getInstance().getFileSystem("temp")
      val file = tempFileSystem.findFileByPath("/src/$path")
      // If the path is not found as given, the read falls back to its last name element plus
      // ".js". For example, lib/util becomes /src/util.js.
      val inputStream = file?.inputStream ?: tempFileSystem.findFileByPath("/src/${path.fileName}" + ".js")!!.inputStream
      SeekableInMemoryByteChannel(IOUtils.toByteArray(inputStream))
    }
  }

  /**
   * Matches on the file name alone, so one of these names inside any directory is served from the
   * templates.
   */
  private fun isPluginJsFile(path: Path) =
    path.name == "js-graalvm-pre-script-handler.js" || path.name == "js-graalvm-stdlib.js" || path.name == "js-graalvm-response-handler.js"

  private fun calculatePathFromPath(path: Path, manipulation: (Path?) -> Path?) : Path {
    if (isPluginJsFile(path)) return path
    return path
  }

  override fun newDirectoryStream(
    dir: Path?,
    filter: DirectoryStream.Filter<in Path>?
  ): DirectoryStream<Path> {
    TODO("Not yet implemented")
  }

  /**
   * calculatePathFromPath hands back its input unchanged for both methods, so absolute and real
   * paths equal the path given.
   */
  override fun toAbsolutePath(path: Path) = calculatePathFromPath(path) { it?.toAbsolutePath() }
  override fun toRealPath(path: Path, vararg linkOptions: LinkOption?) = calculatePathFromPath(path) { it?.toRealPath(*linkOptions) }

  override fun readAttributes(path: Path?, attributes: String?, vararg options: LinkOption?): MutableMap<String, Any> = mutableMapOf()
}

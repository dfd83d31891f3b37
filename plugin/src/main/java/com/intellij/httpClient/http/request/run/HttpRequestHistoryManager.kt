/*
 * Records each run of a request in two places: a short in-memory list and a log file under the
 * project folder. addToHistory writes to disk first, then puts the entry at the front of the list,
 * and only then hands the saved body file to the post-processor. The list is guarded by its own
 * monitor, and readers get a copy of it. Each log entry holds the method and URL, a `<>` line
 * naming the saved body when there is one, and a `###` separator.
 */
package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardOpenOption
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * The project's request history: the last [MAX_ENTRIES] runs in memory, and on disk under `.idea/httpRequests` a log
 * `http-requests-log.http` (newest run last) with each text response body saved next to it.
 */
@Service(Service.Level.PROJECT)
class HttpRequestHistoryManager(private val project: Project) : Disposable {
  /**
   * responseFile is null when nothing was saved: no text body, no project folder, or a failed
   * write.
   */
  class Entry(val request: CommonClientRequest, val response: CommonClientResponse?, val responseFile: Path?)

  private val myEntries = ArrayDeque<Entry>()

  /** The runs kept in memory, newest first. */
  val entries: List<Entry>
    get() = synchronized(myEntries) { myEntries.toList() }

  fun addToHistory(request: CommonClientRequest, response: CommonClientResponse?, processor: HttpRequestPostProcessor) {
    val time = LocalDateTime.now()
    // A write failure only costs the file; the run still enters the list, and the processor is
    // called with null.
    val responseFile = try {
      write(request, response, time)
    }
    catch (e: IOException) {
      LOG.warn("Cannot write the request history: ${e.message}")
      null
    }
    // The newest run goes in at the front and the oldest drops off the end, so the 51st call
    // removes the first run recorded.
    synchronized(myEntries) {
      myEntries.addFirst(Entry(request, response, responseFile))
      while (myEntries.size > MAX_ENTRIES) myEntries.removeLast()
    }
    // This is called outside the lock, once the entry is already visible through entries.
    processor.process(responseFile)
  }

  /** The log of the project's runs, `.idea/httpRequests/http-requests-log.http`; null without a project folder. */
  val logFile: Path?
    get() = project.basePath?.let { Path.of(it, ".idea", "httpRequests", LOG_FILE) }

  /**
   * Without a project base path this returns null before any directory is created. Only a Text
   * body is saved; any other body, or no response at all, adds just the request line to the log.
   */
  private fun write(request: CommonClientRequest, response: CommonClientResponse?, time: LocalDateTime): Path? {
    val dir = logFile?.parent ?: return null
    Files.createDirectories(dir)
    val stamp = time.format(FILE_TIME)
    val body = response?.body as? CommonClientResponseBody.Text
    val responseFile = body?.let {
      // A missing or empty extension hint falls back to "txt".
      val extension = it.fileHint?.fileExtensionHint?.takeIf(String::isNotEmpty) ?: "txt"
      var file = dir.resolve("$stamp.$extension")
      var index = 1
      // Runs within the same second would share a stamp, so later ones are numbered: stamp.txt,
      // then stamp-1.txt, then stamp-2.txt.
      while (Files.exists(file)) file = dir.resolve("$stamp-${index++}.$extension")
      Files.writeString(file, it.content)
    }
    val entry = buildString {
      // A null method or URL prints as nothing, and trim drops the leftover space.
      append("${request.httpMethod ?: ""} ${request.URL ?: ""}".trim()).append('\n')
      // The path is relative to the log's own folder, so the `<>` line resolves from the log file.
      if (responseFile != null) append("\n<> ").append(dir.relativize(responseFile)).append('\n')
      append("\n###\n\n")
    }
    // CREATE makes the log on the first run and APPEND adds each later run at the end.
    Files.writeString(dir.resolve(LOG_FILE), entry, StandardOpenOption.CREATE, StandardOpenOption.APPEND)
    return responseFile
  }

  override fun dispose() {
  }

  companion object {
    private val LOG = Logger.getInstance(HttpRequestHistoryManager::class.java)
    private const val MAX_ENTRIES = 50
    private const val LOG_FILE = "http-requests-log.http"
    /**
     * The stamp has a resolution of one second, which is why write numbers files that collide.
     */
    private val FILE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HHmmss")

    @JvmStatic
    fun getInstance(project: Project): HttpRequestHistoryManager = project.getService(HttpRequestHistoryManager::class.java)
  }
}

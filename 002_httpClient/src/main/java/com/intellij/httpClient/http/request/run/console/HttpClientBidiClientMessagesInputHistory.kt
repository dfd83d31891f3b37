/*
 * Keeps a project-wide history of messages typed for bidirectional client streams, stored in the
 * workspace file without roaming and capped at the 50 newest. Entries are stored oldest first,
 * while historyAt counts back from the newest. Each caller gets its own observer, a cursor that
 * walks the history and is registered as a child disposable of the service. Adding an entry
 * notifies every live observer so that its cursor keeps pointing at the same entry.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.StoragePathMacros
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.util.xmlb.annotations.XCollection

@State(name = "HttpClientBidiClientMessagesInputHistory",
       storages = [Storage(StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED)])
@Service(Service.Level.PROJECT)
class HttpClientBidiClientMessagesInputHistory :
  SimplePersistentStateComponent<HttpClientBidiClientMessagesInputHistory.HistoryEntries>(HistoryEntries()), Disposable {

  companion object {
    fun getInstance(project: Project): HttpClientBidiClientMessagesInputHistory = project.service()
  }

  fun observeHistory(): HistoryObserver {
    return HistoryObserverImpl().also { observer ->
      observers.add(observer)
      Disposer.register(this, observer)
    }
  }

  // index 0 is the most recently added entry
  fun historyAt(index: Int): HistoryEntry? {
    // With three entries, index 0 reads list position 2 and index 2 reads position 0; an index out
    // of range, including -1, gives null.
    return state.entries.getOrNull(state.entries.lastIndex - index)
  }

  fun addToHistory(text: String, language: EntryLanguage) {
    state.entries.add(HistoryEntry(text, language))
    if (state.entries.size > 50) {
      // The count is fixed before the loop starts, so 53 entries drop exactly the 3 oldest.
      for (it in 0..<state.entries.size - 50) state.entries.removeFirst()
    }
    for (it in observers) it.handleEntryAddedToTop()
  }

  sealed interface HistoryObserver : Disposable {
    val entry: HistoryEntry?

    fun addToTop(text: String, language: EntryLanguage)
    fun moveNext(): HistoryEntry?
    fun movePrevious(): HistoryEntry?
  }

  override fun dispose() {
    observers.forEach { Disposer.dispose(it) }
  }

  private val observers = mutableListOf<HistoryObserverImpl>()

  val historySize: Int
    get() = state.entries.size

  class HistoryEntries : BaseState() {
    @get:XCollection(style = XCollection.Style.v2)
    val entries by list<HistoryEntry>()
  }

  @Suppress("unused")
  class HistoryEntry : BaseState {
    constructor() {
      // for deserialization
    }

    constructor(text: String, language: EntryLanguage) {
      this.text = text
      this.language = language
    }

    var text by string()
    var language by enum(EntryLanguage.TEXT)
  }

  enum class EntryLanguage { JSON, XML, TEXT, HTML }

  private inner class HistoryObserverImpl : HistoryObserver {

    /**
     * -1 means the cursor sits before the newest entry, on fresh input rather than on history.
     */
    private var currentIndex: Int = -1

    override fun addToTop(text: String, language: EntryLanguage) {
      moveToTop()
      // Resetting first leaves this cursor at -1, which handleEntryAddedToTop does not shift.
      addToHistory(text, language)
    }

    override fun moveNext(): HistoryEntry? {
      // Stepping past the newest entry returns the cursor to -1 and yields null, so the caller can
      // show empty input.
      if (currentIndex == 0) {
        currentIndex = -1
        return null
      }
      if (currentIndex < 1) return null
      return historyAt(currentIndex - 1)
        ?.also {
          currentIndex--
        }
    }

    override fun movePrevious(): HistoryEntry? {
      if (currentIndex >= historySize) return null
      // At the oldest entry historyAt returns null and the index stays where it is.
      return historyAt(currentIndex + 1)
        ?.also {
          currentIndex++
        }
    }

    private fun moveToTop() {
      currentIndex = -1
    }

    override val entry: HistoryEntry?
      get() = historyAt(currentIndex)

    override fun dispose() {
      observers.remove(this)
    }

    fun handleEntryAddedToTop() {
      // A new entry makes every existing entry one step older, so the cursor moves with it; a
      // cursor at 49 becomes 50 once the list is trimmed back to 50 entries, and is clamped to 49,
      // the oldest entry kept.
      if (currentIndex != -1) {
        currentIndex++
      }
      if (currentIndex >= historySize) {
        currentIndex = state.entries.lastIndex
      }
    }
  }
}

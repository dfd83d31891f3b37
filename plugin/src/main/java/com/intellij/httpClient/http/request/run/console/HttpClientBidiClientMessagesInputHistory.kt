/*
 * Keeps a per-project history of messages sent from the bidirectional client console, stored in
 * the workspace file without roaming and capped at the 50 newest. New entries are appended at the
 * end of the persisted list, but history indexes count back from the newest, so index 0 is the
 * latest entry. Each observer returned by observeHistory holds its own cursor, where -1 means it
 * sits above the newest entry. addToHistory notifies every observer so its cursor keeps pointing
 * at the same entry after an add, and observers are registered as disposable children of the
 * service.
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

@Service(Service.Level.PROJECT)
@State(name = "HttpClientBidiClientMessagesInputHistory", storages = [Storage(value = StoragePathMacros.WORKSPACE_FILE, roamingType = RoamingType.DISABLED)])
internal class HttpClientBidiClientMessagesInputHistory :
  SimplePersistentStateComponent<HttpClientBidiClientMessagesInputHistory.HistoryEntries>(HistoryEntries()),
  Disposable {

  companion object {
    fun getInstance(project: Project): HttpClientBidiClientMessagesInputHistory {
      return project.service<HttpClientBidiClientMessagesInputHistory>()
    }

    private const val MAX_ENTRIES = 50
  }

  private val observers: MutableList<HistoryObserverImpl> = mutableListOf()

  val historySize: Int get() = state.entries.size

  fun observeHistory(): HistoryObserver {
    val newObserver = HistoryObserverImpl()
    observers.add(newObserver)
    Disposer.register(this, newObserver)
    return newObserver
  }

  /**
   * Maps a newest-first index onto the list: with 5 entries, index 0 reads entries[4] and index 4
   * reads entries[0], while -1 or any index past the oldest yields null.
   */
  fun historyAt(index: Int): HistoryEntry? {
    return state.entries.getOrNull(state.entries.lastIndex - index)
  }

  fun addToHistory(text: String, language: EntryLanguage) {
    state.entries.add(HistoryEntry(text, language))
    // Drops entries from the front, which holds the oldest ones, so the list never exceeds
    // MAX_ENTRIES after an add.
    if (state.entries.size > MAX_ENTRIES) {
      val diff = state.entries.size - MAX_ENTRIES
      repeat(diff) { state.entries.removeFirst() }
    }
    for (observer in observers) {
      observer.handleEntryAddedToTop()
    }
  }

  /**
   * The no-arg constructor lets persisted state be rebuilt, and a stored entry without a language
   * reads as TEXT.
   */
  class HistoryEntry() : BaseState() {
    var text: String? by string()
    var language: EntryLanguage by enum(EntryLanguage.TEXT)

    constructor(text: String, language: EntryLanguage) : this() {
      this.text = text
      this.language = language
    }
  }

  enum class EntryLanguage {
    JSON, XML, TEXT, HTML;
  }

  class HistoryEntries : BaseState() {
    @get:XCollection(style = XCollection.Style.v2)
    val entries: MutableList<HistoryEntry> by list<HistoryEntry>()
  }

  interface HistoryObserver : Disposable {
    val entry: HistoryEntry?
    fun addToTop(text: String, language: EntryLanguage)
    fun moveNext(): HistoryEntry?
    fun movePrevious(): HistoryEntry?
  }

  override fun dispose() {
    for (observer in observers) {
      Disposer.dispose(observer)
    }
  }

  private inner class HistoryObserverImpl : HistoryObserver {
    /**
     * At -1 the cursor is above the newest entry, so entry returns null there.
     */
    private var currentIndex = -1

    override fun addToTop(text: String, language: EntryLanguage) {
      // Resetting first leaves the cursor at -1 after the add, because handleEntryAddedToTop does
      // not move a cursor at -1.
      this.moveToTop()
      this@HttpClientBidiClientMessagesInputHistory.addToHistory(text, language)
    }

    private fun moveToTop() {
      this.currentIndex = -1
    }

    fun handleEntryAddedToTop() {
      // Shifts the cursor so it follows the same entry: with 3 entries and cursor 1 (entries[1]),
      // an add gives 4 entries and cursor 2, which still reads entries[1].
      if (this.currentIndex != -1) {
        this.currentIndex += 1
      }
      // If trimming removed the followed entry, the cursor is clamped to the oldest remaining one:
      // at the cap, cursor 49 becomes 50 and is set back to 49, which reads entries[0].
      if (this.currentIndex >= historySize) {
        this.currentIndex = state.entries.lastIndex
      }
    }

    override fun moveNext(): HistoryEntry? {
      // moveNext walks toward newer entries; stepping past the newest returns the cursor to -1 and
      // yields null.
      if (this.currentIndex == 0) {
        this.currentIndex = -1
        return null
      }

      if (this.currentIndex < 1) { // < 0 == can't move next further
        return null
      }

      val next = historyAt(this.currentIndex - 1)
      if (next != null) {
        this.currentIndex = this.currentIndex - 1
        return next
      }
      return null
    }

    override fun movePrevious(): HistoryEntry? {
      // movePrevious walks toward older entries, moving from -1 to the newest; at the oldest,
      // historyAt returns null and the cursor stays where it is.
      if (this.currentIndex >= historySize) { // out of bounds, no previous entry
        return null
      }

      val previous = historyAt(this.currentIndex + 1)
      if (previous != null) {
        this.currentIndex = this.currentIndex + 1
        return previous
      }
      return null
    }

    override val entry: HistoryEntry?
      get() = historyAt(this.currentIndex)

    override fun dispose() {
      // Removing the observer from the list stops addToHistory from adjusting its cursor.
      observers.remove(this)
    }
  }
}

/*
 * Stores two display flags for the single-response console at application level in other.xml,
 * using the platform's PersistentStateComponent contract: the platform passes stored values to
 * loadState and saves whatever getState returns. Both properties read and write fields of the
 * current SettingsState, so a later loadState replaces the object they act on; instance looks the
 * service up from the application.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage

@State(
  name = "http.client.single.response.settings",
  storages = [Storage("other.xml")]
)
class HttpSingleResponseConsoleSettings : PersistentStateComponent<HttpSingleResponseConsoleSettings.SettingsState> {
  /**
   * Until a state is loaded, line numbers are hidden and the method is shown, because
   * isMethodShown keeps its default of true.
   */
  private var currentState = HttpSingleResponseConsoleSettings.SettingsState(false)

  var areLineNumbersShown: Boolean
    get() {
      return this.currentState.areLineNumbersShown
    }
    set(value) {
      this.currentState.areLineNumbersShown = value
    }

  var isMethodShown: Boolean
    get() {
      return this.currentState.isMethodShown
    }
    set(value) {
      this.currentState.isMethodShown = value
    }

  override fun getState(): SettingsState {
    return this.currentState
  }

  override fun loadState(state: SettingsState) {
    this.currentState = state
  }

  data class SettingsState @JvmOverloads constructor(var areLineNumbersShown: Boolean = false, var isMethodShown: Boolean = true)

  companion object {
    @JvmStatic
    val instance: HttpSingleResponseConsoleSettings
      get() {
        return ApplicationManager.getApplication().getService(HttpSingleResponseConsoleSettings::class.java)
      }
  }
}

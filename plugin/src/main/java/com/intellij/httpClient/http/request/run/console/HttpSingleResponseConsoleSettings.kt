/*
 * Stores three display toggles for the single-response console at application level, saved in
 * other.xml. The three properties read and write through currentState. The platform calls getState
 * to save that object and loadState to swap in a freshly read one, so the properties always
 * reflect the last loaded state. getInstance fetches the application-wide service.
 */
package com.intellij.httpClient.http.request.run.console

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service

@State(name = "http.client.single.response.settings", storages = [Storage("other.xml")])
class HttpSingleResponseConsoleSettings : PersistentStateComponent<HttpSingleResponseConsoleSettings.SettingsState> {

  /**
   * Holds the values until the platform calls loadState. Replaced as a whole on load, never copied
   * field by field.
   */
  private var currentState = SettingsState()

  var areLineNumbersShown: Boolean
    get() = currentState.areLineNumbersShown
    set(value) { currentState.areLineNumbersShown = value }

  var isMethodShown: Boolean
    get() = currentState.isMethodShown
    set(value) { currentState.isMethodShown = value }

  var isFoldHeadersByDefault: Boolean
    get() = currentState.isFoldHeadersByDefault
    set(value) { currentState.isFoldHeadersByDefault = value }

  override fun getState(): SettingsState {
    return currentState
  }

  override fun loadState(state: SettingsState) {
    currentState = state
  }

  /**
   * Defaults are line numbers off, method shown, headers folded. With every parameter defaulted,
   * JvmOverloads also produces a no-argument constructor.
   */
  data class SettingsState @JvmOverloads constructor(
    var areLineNumbersShown: Boolean = false,
    var isMethodShown: Boolean = true,
    var isFoldHeadersByDefault: Boolean = true
  )

  companion object {
    @JvmStatic
    fun getInstance(): HttpSingleResponseConsoleSettings {
      return ApplicationManager.getApplication().service()
    }
  }
}

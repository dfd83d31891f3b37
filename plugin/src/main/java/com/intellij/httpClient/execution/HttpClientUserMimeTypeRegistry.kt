/*
 * Stores the user's chosen content-type marks per MIME type in http-client.xml, kept local rather
 * than roamed, and is reached as an application service through getInstance. Every read, write and
 * removal lowercases the MIME type first, so lookups ignore case. isPredefinedMimeType checks a
 * separate predefined set instead of this map.
 */
package com.intellij.httpClient.execution

import com.intellij.openapi.components.BaseState
import com.intellij.openapi.components.RoamingType
import com.intellij.openapi.components.SettingsCategory
import com.intellij.openapi.components.SimplePersistentStateComponent
import com.intellij.openapi.components.State
import com.intellij.openapi.components.Storage
import com.intellij.openapi.components.service
import com.intellij.util.xmlb.annotations.XCollection
import org.jetbrains.annotations.Nls

@State(name = "HttpClientUserMimeTypeRegistry", storages = [Storage(value = "http-client.xml", roamingType = RoamingType.DISABLED)], category = SettingsCategory.TOOLS)
public class HttpClientUserMimeTypeRegistry: SimplePersistentStateComponent<HttpClientUserMimeTypeRegistry.MimeTypeMarks>(MimeTypeMarks()) {
  public class MimeTypeMarks: BaseState() {
    @get:XCollection(propertyElementName = "userMarks", style = XCollection.Style.v2)
    public val userMarks: MutableMap<String, MimeTypeMark> by map()
  }

  /**
   * presentableName is display text only and is left out of serialization; TEXT and BINARY take
   * their names from the localized bundle.
   */
  public enum class MimeTypeMark(@Nls @Transient public val presentableName: String) {
    JSON("JSON"),
    XML("XML"),
    TEXT(HttpClientExecutorBundle.message("http.request.mime.type.registry.text.name")),
    BINARY(HttpClientExecutorBundle.message("http.request.mime.type.registry.binary.name"))
  }

  public fun mimeTypeMark(mimeType: String): MimeTypeMark? {
    return state.userMarks[mimeType.lowercase()]
  }

  public fun markAs(mimeType: String, mark: MimeTypeMark) {
    state.userMarks[mimeType.lowercase()] = mark
  }

  /**
   * Removes the entry only while it still holds this exact mark, so a type marked XML stays marked
   * when unmarkIf(type, JSON) is called.
   */
  public fun unmarkIf(mimeType: String, mark: MimeTypeMark) {
    if (state.userMarks[mimeType.lowercase()] == mark) {
      state.userMarks.remove(mimeType.lowercase())
    }
  }

  public companion object {
    @JvmStatic
    public fun isPredefinedMimeType(mimeType: String?): Boolean {
      // Lowercased before lookup, so "Application/JSON" and "application/json" give the same
      // answer.
      return mimeType?.lowercase() in MimeTypes.PREDEFINED_MIME_VARIANTS
    }

    @JvmStatic
    public fun getInstance(): HttpClientUserMimeTypeRegistry = service()
  }
}

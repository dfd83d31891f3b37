/*
 * Adapts a JSON PSI property and chooses a wrapper for its value by the value's PSI type.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.JsonProperty
import com.intellij.httpClient.executor.util.json.JsonValue

internal class PsiBasedJsonProperty(private val psi: com.intellij.json.psi.JsonProperty) : JsonProperty {

  /**
   * Strings and objects get typed wrappers, a missing value gives null, and every other value
   * keeps only its raw text.
   */
  override val value: JsonValue?
    get() = when (val propValue = psi.value) {
      is com.intellij.json.psi.JsonStringLiteral -> PsiBasedJsonStringLiteral(propValue)
      is com.intellij.json.psi.JsonObject -> PsiBasedJsonObject(propValue)
      null -> null
      else -> PsiBasedAnyValue(propValue)
    }
}

/*
 * Adapts a JSON PSI object: a property lookup by name returns a wrapped property or null, and text
 * gives the object's raw source.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.JsonObject
import com.intellij.httpClient.executor.util.json.JsonProperty

internal class PsiBasedJsonObject(private val psi: com.intellij.json.psi.JsonObject) : JsonObject {

  override fun findProperty(name: String): JsonProperty? = psi.findProperty(name)?.let(::PsiBasedJsonProperty)

  override val text: String
    get() = psi.text

}

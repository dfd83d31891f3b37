/*
 * Adapts a JSON PSI file by exposing its top-level object wrapped as a JsonObject, or null when
 * JsonUtil finds none.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.JsonFile
import com.intellij.httpClient.executor.util.json.JsonObject
import com.intellij.json.JsonUtil

internal class PsiBasedJsonFile(private val psi: com.intellij.json.psi.JsonFile) : JsonFile {

  override val topLevelObject: JsonObject?
    get() = JsonUtil.getTopLevelObject(psi)?.let(::PsiBasedJsonObject)
}

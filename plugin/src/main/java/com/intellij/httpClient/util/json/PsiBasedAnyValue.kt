/*
 * Fallback adapter that exposes any JSON PSI value only through its raw source text.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.JsonValue

internal class PsiBasedAnyValue(private val psi: com.intellij.json.psi.JsonValue) : JsonValue {

  override val text: String
    get() = psi.text
}

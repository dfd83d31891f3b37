/*
 * Adapts a JSON PSI string literal, exposing both its value as the PSI reports it and its raw
 * source text, quotes included.
 */
package com.intellij.httpClient.util.json

import com.intellij.httpClient.executor.util.json.JsonStringLiteral

internal class PsiBasedJsonStringLiteral(private val psi: com.intellij.json.psi.JsonStringLiteral) : JsonStringLiteral {

  override val value: String
    get() = psi.value

  override val text: String
    get() = psi.text
}

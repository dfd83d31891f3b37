package com.intellij.httpClient.http.request.microservices

import com.intellij.httpClient.http.request.psi.HttpRequestTarget
import com.intellij.openapi.util.TextRange
import com.intellij.psi.util.StringEntry

object HttpRequestPartiallyKnownUrls {
  /**
   * The pieces of a request target's URL: its text without the line breaks and indents that split a long URL
   * over several lines, each piece with its range in the target.
   */
  @JvmStatic
  fun getUrlParts(target: HttpRequestTarget): List<StringEntry> =
    Regex("\\S+").findAll(target.text).map { StringEntry(it.value, target, TextRange(it.range.first, it.range.last + 1)) }.toList()
}

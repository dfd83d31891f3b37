package com.intellij.httpClient.http.request.highlighting

import com.intellij.openapi.editor.colors.TextAttributesKey

/**
 * Text attribute keys of the HTTP request language.
 */
object HttpRequestSyntaxHighlighter {
  @JvmField
  val HTTP_REQUEST_FILE_VARIABLE_NAME: TextAttributesKey = TextAttributesKey.createTextAttributesKey("HTTP_REQUEST_FILE_VARIABLE_NAME")

  @JvmField
  val HTTP_REQUEST_PARAMETER_NAME: TextAttributesKey = TextAttributesKey.createTextAttributesKey("HTTP_REQUEST_PARAMETER_NAME")
}

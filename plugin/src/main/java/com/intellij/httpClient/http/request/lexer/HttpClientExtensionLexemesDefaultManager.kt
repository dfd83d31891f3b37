package com.intellij.httpClient.http.request.lexer

/**
 * The HTTP methods the lexer always accepts, without any execution support.
 */
object HttpClientExtensionLexemesDefaultManager {
  @JvmStatic
  val methods: Set<String> = setOf("GET", "POST", "PUT", "DELETE", "PATCH", "HEAD", "OPTIONS", "TRACE", "CONNECT")
}

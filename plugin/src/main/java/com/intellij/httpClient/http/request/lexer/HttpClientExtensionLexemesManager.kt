package com.intellij.httpClient.http.request.lexer

import com.intellij.httpClient.http.request.psi.HttpRequestStubElements

/**
 * Tracks which execution supports the last accepted request method enabled, so that the scheme
 * after it can be classified.
 */
interface HttpClientExtensionLexemesManager {
  /**
   * Whether `@name = value` lines are lexed as file variables.
   */
  val isFileVariablesAvailable: Boolean

  /**
   * Drops that method context; until the next accepted method, only http and https are recognised
   * as schemes.
   */
  fun reset()

  /**
   * Remembers the execution supports of the method the lexer has just read.
   */
  fun setExecutionSupport(lexer: _HttpRequestFileLexer)

  fun isMethod(lexer: _HttpRequestFileLexer): Boolean {
    val method = lexer.yytext()
    if (HttpRequestStubElements.isAcceptedMethod(method)) {
      setExecutionSupport(lexer)
      return true
    }
    return false
  }

  fun getSchemeType(lexer: _HttpRequestFileLexer): SchemeType

  companion object {
    fun httpScheme(str: String?): SchemeType? =
      when (str) {
        "http" -> SchemeType.HTTP
        "https" -> SchemeType.HTTPS
        else -> null
      }
  }

  enum class SchemeType {
    NONE,
    HTTP,
    HTTPS,
    CUSTOM,
  }
}

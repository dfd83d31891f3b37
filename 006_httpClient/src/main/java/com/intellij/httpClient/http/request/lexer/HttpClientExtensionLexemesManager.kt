package com.intellij.httpClient.http.request.lexer

import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.psi.HttpRequestStubElements

/**
 * Tracks which execution supports the last accepted request method enabled, so that the scheme
 * after it can be classified.
 */
class HttpClientExtensionLexemesManager {
  private var currentExecutionSupport: List<RequestExecutionSupport<*>> = emptyList()

  /**
   * Drops that method context; until the next accepted method, only http and https are recognised
   * as schemes.
   */
  fun reset() {
    currentExecutionSupport = emptyList()
  }

  fun isMethod(lexer: _HttpRequestFileLexer): Boolean {
    val method = lexer.yytext()
    if (HttpRequestStubElements.isAcceptedMethod(method)) {
      currentExecutionSupport = RequestExecutionSupport.forMethod(method)
      return true
    }
    return false
  }

  fun getSchemeType(lexer: _HttpRequestFileLexer): SchemeType {
    val text = lexer.yytext()
    val strText = text?.toString()

    // Once a method has execution supports, only their listed schemes count. An unlisted scheme is
    // NONE even if it is "http", and a listed non-HTTP one is CUSTOM.
    if (currentExecutionSupport.isNotEmpty()) {
      if (strText in currentExecutionSupport.flatMap { it.supportedSchemes }) {
        return httpScheme(strText) ?: SchemeType.CUSTOM
      }
      else {
        return SchemeType.NONE
      }
    }
    else {
      return httpScheme(strText) ?: SchemeType.NONE
    }
  }

  private fun httpScheme(str: String?): SchemeType? =
    when (str) {
      "http" -> SchemeType.HTTP
      "https" -> SchemeType.HTTPS
      else -> null
    }

  enum class SchemeType {
    NONE,
    HTTP,
    HTTPS,
    CUSTOM,
  }
}

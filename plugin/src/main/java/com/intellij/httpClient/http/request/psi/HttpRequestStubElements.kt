package com.intellij.httpClient.http.request.psi

import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.http.request.lexer.HttpClientExtensionLexemesDefaultManager

object HttpRequestStubElements {
  /**
   * A standard HTTP method or one an execution support accepts (GRAPHQL, WEBSOCKET, …).
   */
  @JvmStatic
  fun isAcceptedMethod(method: CharSequence?): Boolean {
    val name = method?.toString() ?: return false
    return name in HttpClientExtensionLexemesDefaultManager.methods || name in RequestExecutionSupport.allSupportedMethods()
  }
}

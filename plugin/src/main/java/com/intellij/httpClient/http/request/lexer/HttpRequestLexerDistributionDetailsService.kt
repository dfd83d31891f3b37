package com.intellij.httpClient.http.request.lexer

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

/**
 * Application service: the lexer's method/scheme manager and the methods and defaults of the
 * registered execution supports.
 */
interface HttpRequestLexerDistributionDetailsService {
  fun provideExtensionsLexemesManager(): HttpClientExtensionLexemesManager

  fun allSupportedMethods(project: Project): Collection<String>

  fun getDefaultScheme(method: String, project: Project): String?

  fun getDefaultMethod(scheme: String, project: Project): String?

  companion object {
    @JvmStatic
    fun getInstance(): HttpRequestLexerDistributionDetailsService =
      ApplicationManager.getApplication().getService(HttpRequestLexerDistributionDetailsService::class.java)
  }
}

/*
 * Gives the HTTP request lexer knowledge of methods and schemes, taken from the registered
 * execution supports. Each lexemes manager is stateful: a method token narrows the supports to
 * those handling that method. A later scheme token is then classified against those supports. If
 * no method narrowed them, the scheme itself is used to look up supports.
 */
package com.intellij.httpClient.http.request.lexer

import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.IntellijInternalApi
import com.intellij.openapi.util.registry.Registry

import org.jetbrains.annotations.ApiStatus

@ApiStatus.Internal
@IntellijInternalApi
class HttpRequestLexerDistributionDetailsServiceImpl internal constructor(private val fileVariablesAvailable: Boolean) : HttpRequestLexerDistributionDetailsService {

  /**
   * The registry flag is read once, at construction.
   */
  constructor(): this(Registry.`is`("http.client.file.variables.available"))

  override fun provideExtensionsLexemesManager(): HttpClientExtensionLexemesManager {
    // Each call returns a new manager, so state isn't shared between lexers.
    return HttpClientExtensionLexemesManagerImpl(fileVariablesAvailable)
  }

  override fun allSupportedMethods(project: Project): Collection<String> {
    return RequestExecutionSupport.All.allSupportedMethods(project)
  }

  override fun getDefaultScheme(method: String, project: Project): String? {
    return RequestExecutionSupport.All.getDefaultScheme(method, project)
  }

  override fun getDefaultMethod(scheme: String, project: Project): String? {
    return RequestExecutionSupport.All.getDefaultMethod(scheme, project)
  }

  private class HttpClientExtensionLexemesManagerImpl(override val isFileVariablesAvailable: Boolean) : HttpClientExtensionLexemesManager {
    private var currentExecutionSupport: List<RequestExecutionSupport<*>> = listOf()

    /**
     * Without a reset, one request's supports would keep limiting the schemes of the next request.
     */
    override fun reset() {
      currentExecutionSupport = listOf()
    }

    override fun setExecutionSupport(lexer: _HttpRequestFileLexer) {
      val method = lexer.yytext()
      currentExecutionSupport = RequestExecutionSupport.All.forMethod(method)
    }

    override fun getSchemeType(lexer: _HttpRequestFileLexer): HttpClientExtensionLexemesManager.SchemeType {
      val schemeName = lexer.yytext()?.toString()
      // This fills the list only while it is empty, so supports chosen by the method take
      // precedence.
      tryFindAndRememberExecutorsForSchema(schemeName)

      if (currentExecutionSupport.isEmpty()) {
        return HttpClientExtensionLexemesManager.httpScheme(schemeName) ?: HttpClientExtensionLexemesManager.SchemeType.NONE
      }

      // A listed scheme counts as CUSTOM unless httpScheme recognizes it. A scheme that no chosen
      // support lists is NONE, even a plain HTTP one.
      if (schemeName in currentExecutionSupport.flatMap { it.supportedSchemes }) {
        return HttpClientExtensionLexemesManager.httpScheme(schemeName) ?: HttpClientExtensionLexemesManager.SchemeType.CUSTOM
      }

      return HttpClientExtensionLexemesManager.SchemeType.NONE
    }

    private fun tryFindAndRememberExecutorsForSchema(schema: String?) {
      if (currentExecutionSupport.isEmpty() && schema != null) {
        currentExecutionSupport = RequestExecutionSupport.All.forSchema(schema)
      }
    }
  }
}

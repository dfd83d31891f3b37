package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Flow
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.OAuth2ExecutionStatus
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.annotations.Nls
import java.util.concurrent.ConcurrentHashMap

/** Getting a token failed; [message] says why, [status] counts it in the usage statistics. */
internal class AuthException(override val message: @Nls String, val status: OAuth2ExecutionStatus) : Exception(message)

/** The tokens got for the auth configurations of a project's environments; a token is reused while it is valid. */
@Service(Service.Level.PROJECT)
class HttpClientAuthTokens {
  class Token(val token: String, val idToken: String?, val refreshToken: String?, private val expiresAt: Long?) {
    val isValid: Boolean
      get() = expiresAt == null || System.currentTimeMillis() < expiresAt
  }

  private val tokens = ConcurrentHashMap<Triple<String, String, Any?>, Token>()

  /** The token of [configuration] in the environment [envName]: the kept one while valid, else a new one; its steps go to [log]. */
  @Throws(AuthException::class)
  suspend fun acquire(runContext: RunContext, envName: String, configuration: AuthConfiguration<*>, log: MutableList<AuthFlowLogEntry>): Token {
    val key = Triple(envName, configuration.id, configuration.config)
    val token = when (configuration) {
      is AuthConfiguration.Mock -> Token(configuration.config.token, configuration.config.idToken, null, null)
      is AuthConfiguration.OAuth2 -> OAuth2Flow(runContext, configuration.config, log).acquire(tokens[key], configuration.acquireAutomatically)
    }
    tokens[key] = token
    return token
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpClientAuthTokens = project.service()
  }
}

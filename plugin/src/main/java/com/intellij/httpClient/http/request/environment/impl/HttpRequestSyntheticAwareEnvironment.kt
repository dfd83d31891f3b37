package com.intellij.httpClient.http.request.environment.impl

import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.httpClient.http.request.environment.auth.AuthException
import com.intellij.httpClient.http.request.environment.auth.HttpAuthAwareEnvironment
import com.intellij.httpClient.http.request.environment.auth.HttpClientAuthTokens
import com.intellij.httpClient.http.request.environment.auth.HttpClientEnvironmentAuthConfigExtractor
import com.intellij.httpClient.http.request.environment.auth.SECURITY_OBJECT
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable
import com.intellij.json.psi.JsonObject
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

/**
 * An environment whose files declare auth configurations (`Security.Auth.<id>`, in the public file). Beside the
 * variables of the environment it wraps it has synthetic ones: the tokens got for those configurations, which
 * `{{$auth.token("id")}}` and `{{$auth.idToken("id")}}` read.
 */
class HttpRequestSyntheticAwareEnvironment(
  private val environment: HttpRequestEnvironment,
  private val publicEnv: JsonObject?,
  private val privateEnv: JsonObject?,
  private val isScratch: Boolean,
) : HttpRequestEnvironment(environment.environmentName), HttpAuthAwareEnvironment {
  private val tokens = ConcurrentHashMap<String, HttpClientAuthTokens.Token>()

  override fun getVariableValue(name: String): String? = environment.getVariableValue(name)

  override fun getSslConfiguration(): SslConfiguration? = environment.sslConfiguration

  override fun getAllVariables(): List<VariableInfo> = environment.allVariables

  /** The variables of the files, without the tokens. */
  fun getAllNonSyntheticVariables(): List<VariableInfo> = environment.allVariables

  /** The token (or id token) got for the auth configuration [authId] when the authentication was prepared. */
  fun getAuthToken(authId: String, idToken: Boolean): String? = tokens[authId]?.let { if (idToken) it.idToken else it.token }

  override suspend fun prepareAuthentication(runContext: RunContext, authIds: Set<String>): Pair<List<String>, List<AuthFlowLogEntry>>? {
    if (authIds.isEmpty()) return null
    val errors = mutableListOf<String>()
    // A browser may still log while the flow polls, so the log takes entries from more than one thread.
    val log = Collections.synchronizedList(mutableListOf<AuthFlowLogEntry>())
    for (authId in authIds) {
      when (val configuration = readAction { extractConfiguration(authId) }) {
        is PartialResult.Error -> errors += configuration.error
        is PartialResult.Success -> try {
          tokens[authId] = HttpClientAuthTokens.getInstance(runContext.project).acquire(runContext, environmentName, configuration.result, log)
        }
        catch (e: AuthException) {
          errors += e.message
          log += AuthFlowLogEntry.Log.Error(e.message)
        }
      }
    }
    return errors to log.toList()
  }

  /** Auth configurations belong in the public file: one declared only in the private file is an error. */
  private fun extractConfiguration(authId: String) =
    privateEnv?.let { HttpClientEnvironmentAuthConfigExtractor(authId, this, it, isScratch).getAuthConfigProperty() }
      ?.takeIf { publicEnv == null || HttpClientEnvironmentAuthConfigExtractor(authId, this, publicEnv, isScratch).getAuthConfigProperty() == null }
      ?.let { HttpClientEnvironmentAuthConfigExtractor.privateEnvironmentError(it) }
    ?: HttpClientEnvironmentAuthConfigExtractor(authId, this, (publicEnv ?: privateEnv)!!, isScratch).extractConfiguration()

  companion object {
    const val AUTH_TOKEN: String = "auth.token"
    const val AUTH_ID_TOKEN: String = "auth.idToken"

    /** [environment] itself, or with its auth configurations when one of its [files] has a `Security` section. */
    @JvmStatic
    fun withAuth(project: Project, name: String, files: Collection<VirtualFile>, isScratch: Boolean,
                 environment: HttpRequestEnvironment): HttpRequestEnvironment {
      val objects = files.associate { HttpRequestEnvironmentFileNames.isPrivateEnvFile(it.name) to findEnvironmentObjectInFile(project, name, it) }
      if (objects.values.none { it?.findProperty(SECURITY_OBJECT.propertyName) != null }) return environment
      return HttpRequestSyntheticAwareEnvironment(environment, objects[false], objects[true], isScratch)
    }

    /** The ids of the auth configurations whose tokens [element] uses (`{{$auth.token("id")}}`). */
    @JvmStatic
    fun usedAuthIds(element: PsiElement): Set<String> =
      PsiTreeUtil.findChildrenOfType(element, HttpDynamicVariable::class.java)
        .filter { it.name == AUTH_TOKEN || it.name == AUTH_ID_TOKEN }
        .mapNotNull { it.dynamicVariableArgs?.dynamicVariableArgList?.singleOrNull()?.text?.trim()?.trim('"', '\'') }
        .toSet()
  }
}

package com.intellij.httpClient.http.request.environment.secrets

import com.intellij.credentialStore.CredentialAttributes
import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.ide.passwordSafe.PasswordSafe
import com.intellij.openapi.application.EDT
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.Messages
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Secret values of environments (such as the passphrase of a client certificate): asked for in a password dialog
 * and kept in the password safe under the project, the environment and the key.
 */
@Service(Service.Level.PROJECT)
class HttpRequestEnvironmentSecretsManager(private val project: Project) {
  /** Asks for the value of [key] in [env] and keeps it; a cancelled dialog keeps the old value. */
  fun setSecret(env: String, key: String, presentableName: String): String? {
    val value = Messages.showPasswordDialog(project, RestClientBundle.message("http.request.secrets.dialog.message", presentableName, env),
                                            presentableName, null) ?: return null
    PasswordSafe.instance.setPassword(attributes(env, key), value)
    return value
  }

  /** The kept value of [key] in [env]; asked for (and kept) when there is none. */
  suspend fun getSecret(env: String, key: String, presentableName: String): String? =
    PasswordSafe.instance.getPassword(attributes(env, key)) ?: withContext(Dispatchers.EDT) { setSecret(env, key, presentableName) }

  private fun attributes(env: String, key: String) = CredentialAttributes("HTTP Client ${project.basePath} $env $key")

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestEnvironmentSecretsManager = project.service()
  }
}

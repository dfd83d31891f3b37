package com.intellij.httpClient.actions.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.actionSystem.AnActionEvent

/** The internal file template a new environment file, public or private, is made from. */
private const val ENV_FILE_TEMPLATE = "http-client.env.json"

/** Creates the public environment file next to the current file, or adds an environment to it. */
class HttpRequestNewPublicEnvironmentFileAction : HttpRequestNewEnvironmentFileAction(
  RestClientBundle.messagePointer("action.HTTPClientNewEnvironmentFile.public.text"),
  RestClientBundle.messagePointer("action.HTTPClientNewEnvironmentFile.public.description")) {
  override fun actionPerformed(e: AnActionEvent) =
    createHttpClientEnvFile(e, getEnvFilename(EnvironmentType.PUBLIC), ENV_FILE_TEMPLATE)
}

/** Creates the private environment file next to the current file, or adds an environment to it. */
class HttpRequestNewPrivateEnvironmentFileAction : HttpRequestNewEnvironmentFileAction(
  RestClientBundle.messagePointer("action.HTTPClientNewEnvironmentFile.private.text"),
  RestClientBundle.messagePointer("action.HTTPClientNewEnvironmentFile.private.description")) {
  override fun actionPerformed(e: AnActionEvent) =
    createHttpClientEnvFile(e, getEnvFilename(EnvironmentType.PRIVATE), ENV_FILE_TEMPLATE)
}

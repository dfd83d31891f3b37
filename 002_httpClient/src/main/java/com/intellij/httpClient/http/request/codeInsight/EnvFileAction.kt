package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironmentFileNames
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.psi.PsiFile
import java.nio.file.Files

/**
 * Creates the public environment file beside [file] with a `dev` environment holding [variable], and
 * selects that environment for [file].
 */
internal class EnvFileAction(private val file: PsiFile, private val variable: String) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    val virtualFile = file.virtualFile ?: return
    val directory = virtualFile.parent ?: return
    val envFile = directory.toNioPath().resolve(HttpRequestEnvironmentFileNames.ENV_FILE_NAMES[0])
    if (Files.exists(envFile)) return
    Files.writeString(envFile, "{\n  \"dev\": {\n    \"$variable\": \"\"\n  }\n}\n")
    directory.refresh(false, false)
    HttpClientSelectedEnvironments.getInstance(file.project).set(virtualFile, "dev")
    println("Created ${envFile.fileName}")
  }
}

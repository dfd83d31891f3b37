package com.intellij.httpClient.http.request.environment

import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager

/**
 * The environments that the environment files seen from a request file define.
 */
object HttpClientEnvironmentsProvider {
  /**
   * One environment: each environment file that defines it, with the variable names it gives there.
   */
  data class EnvironmentDescriptor(val name: String, val filesContent: List<Pair<PsiFile, Set<String>>>) {
    val variables: Set<String>
      get() = filesContent.flatMapTo(linkedSetOf()) { it.second }
  }

  class Environments(private val environments: List<EnvironmentDescriptor>) {
    fun asList(): List<EnvironmentDescriptor> = environments

    fun asListOfNames(): List<String> = environments.map { it.name }
  }

  /**
   * The environments in the order their names first appear in the environment files.
   */
  @JvmStatic
  fun provideEnvironments(file: PsiFile): Environments {
    val psiManager = PsiManager.getInstance(file.project)
    val names = HttpRequestIndex.getAllEnvironmentFiles(file.project, file)
      .flatMap { envFile -> topLevelObject(psiManager.findFile(envFile))?.propertyList.orEmpty().map { it.name } }
      .distinct()
    return Environments(names.mapNotNull { getByName(file, it) })
  }

  @JvmStatic
  fun getByName(file: PsiFile, name: String): EnvironmentDescriptor? {
    val psiManager = PsiManager.getInstance(file.project)
    val filesContent = HttpRequestIndex.getEnvironmentFiles(file.project, name, file).mapNotNull { envFile ->
      val envPsiFile = psiManager.findFile(envFile) ?: return@mapNotNull null
      val environment = topLevelObject(envPsiFile)?.findProperty(name)?.value as? JsonObject ?: return@mapNotNull null
      envPsiFile to environment.propertyList.mapTo(linkedSetOf()) { it.name }
    }
    return if (filesContent.isEmpty()) null else EnvironmentDescriptor(name, filesContent)
  }

  private fun topLevelObject(file: PsiFile?): JsonObject? = (file as? JsonFile)?.topLevelValue as? JsonObject
}

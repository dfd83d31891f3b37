package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment.VariableInfo
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestEnvironmentTest {
  @TempDir
  lateinit var dir: Path

  /** The environment is made by the 011 statics (what callers use) and by the application service alike. */
  private val creators = mapOf<String, (Project, String, PsiFile) -> HttpRequestEnvironment>(
    "HttpRequestEnvironment" to { project, name, file -> HttpRequestEnvironment.create(project, name, file) },
    "DistDetailsService" to { project, name, file -> HttpRequestEnvironmentDistDetailsService.getInstance().create(project, name, file) },
  )

  private fun write(path: String, text: String): Path =
    Files.writeString(dir.resolve(path).also { Files.createDirectories(it.parent) }, text)

  private fun open(path: Path): Pair<Project, PsiFile> {
    val project = Host.openProject(dir)
    return project to PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
  }

  @Test
  fun `private values win over public ones and are marked private`() {
    write("http-client.env.json", """{"dev": {"host": "public", "port": 8080, "nested": {"a": 1}}, "prod": {"host": "p"}}""")
    write("http-client.private.env.json", """{"dev": {"host": "secret"}}""")
    val (project, file) = open(write("a.http", "GET http://{{host}}\n"))
    for ((creator, create) in creators) {
      val env = create(project, "dev", file)
      assertEquals("secret", env.getVariableValue("host"), creator)
      assertEquals("8080", env.getVariableValue("port"), creator)
      assertEquals(listOf(VariableInfo("host", "public", false), VariableInfo("port", "8080", false), VariableInfo("host", "secret", true)),
                   env.allVariables, creator)
      assertEquals(listOf(VariableInfo("host", "p", false)), create(project, "prod", file).allVariables, creator)
    }
  }

  @Test
  fun `a missing environment and one defined by too many files are errors`() {
    write("a/http-client.env.json", """{"dev": {"host": "a"}}""")
    write("b/http-client.env.json", """{"dev": {"host": "b"}, "test": {"host": "b"}}""")
    write("c/http-client.env.json", """{"test": {"host": "c"}}""")
    write("d/http-client.private.env.json", """{"test": {"host": "d"}}""")
    val (project, file) = open(write("a.http", "GET http://{{host}}\n"))
    for ((creator, create) in creators) {
      assertEquals("Cannot find environment 'nope'", assertThrows<HttpRequestValidationException> { create(project, "nope", file) }.message, creator)
      // two shared files
      assertEquals("Environment 'dev' is defined in more than one place",
                   assertThrows<HttpRequestValidationException> { create(project, "dev", file) }.message, creator)
      // three files, one of them private
      assertEquals("Environment 'test' is defined in more than one place",
                   assertThrows<HttpRequestValidationException> { create(project, "test", file) }.message, creator)
    }
  }
}

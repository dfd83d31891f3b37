package com.intellij.httpClient.http.request.codeInsight

import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.openapi.vfs.LocalFileSystem
import host.Host
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpClientUnresolvedVariableInspectionTest {
  @TempDir
  lateinit var dir: Path

  /** Writes the env file and a.http, and stores [env] as the environment selected for a.http. */
  private fun project(text: String, env: String?) {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "localhost"}}""")
    Files.writeString(dir.resolve("a.http"), text)
    val project = Host.openProject(dir)
    val file = LocalFileSystem.getInstance().findFileByNioFile(dir.resolve("a.http"))!!
    HttpClientSelectedEnvironments.getInstance(project).set(file, env)
    project.saveState()
  }

  private fun unresolved(out: String): List<String> = out.lines().filter { "Unresolved" in it }

  @Test
  fun `highlight reports a missing variable and the fix adds it as a file variable`() {
    project("GET http://{{host}}/{{missing}}\n", "dev")
    val out = launch(dir, "highlight", "a.http")
    assertTrue(out.contains("1:21-1:32 WARNING [] Unresolved variable 'missing' in environment 'dev'\n    fix: Add file variable 'missing'\n"), out)
    assertEquals(1, unresolved(out).size, out)

    val fixed = launch(dir, "fix", "a.http", "1:24", "Add file variable")
    assertEquals("@missing = variable value\nGET http://{{host}}/{{missing}}\n", fixed)
    assertEquals(fixed, Files.readString(dir.resolve("a.http")))
    assertEquals(listOf<String>(), unresolved(launch(dir, "highlight", "a.http")))
  }

  @Test
  fun `env and file variables resolve, blank and dynamic names are skipped, body variables are information`() {
    project("@port = 80\n\nPOST http://{{host}}:{{port}}/{{\$uuid}}/{{path}}\n\n{\"a\": \"{{body}}\", \"b\": \"{{\$timestamp}}\", \"c\": \"{{ }}\", \"d\": \"{{port}}\", \"e\": \"{{host}}\"}\n", "dev")
    assertEquals(listOf("3:41-3:49 WARNING [] Unresolved variable 'path' in environment 'dev'",
                        "5:8-5:16 INFORMATION [] Unresolved variable 'body' in environment 'dev'"),
                 unresolved(launch(dir, "highlight", "a.http")))
  }

  @Test
  fun `the selected environment decides what an environment defines`() {
    project("GET http://{{host}}\n", null)
    val out = launch(dir, "highlight", "a.http")
    assertEquals(listOf("1:12-1:20 WARNING [] Unresolved variable 'host'"), unresolved(out))
    assertTrue(out.contains("    fix: Select an environment that defines 'host'\n    fix: Create environment file with variable 'host'\n"), out)

    project("GET http://{{host}}\n", "")
    assertEquals(listOf<String>(), unresolved(launch(dir, "highlight", "a.http")))
  }
}

/*
 * Resolves {{name}} variables of request files against environment files and @name declarations.
 * It does this through the launcher's resolve command, which prints one "file line:col text" line
 * per target in order, and in-process through HttpVariable.multiResolve.
 */
package com.intellij.httpClient.http.request.psi.references

import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.psi.HttpVariable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Host
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpVariableEnvResolveTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `env properties come before file variables, the private file only where it defines the name`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "pub", "port": "1"}}""")
    Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"host": "priv"}}""")
    Files.writeString(dir.resolve("a.http"), "@host = h\n@port = 2\n@path = p\nPOST http://{{host}}:{{port}}/{{path}}\n\n{\"a\": \"{{port}}\"}\n")

    // Column 16 is inside host. The private file defines it, so its value comes first and the
    // public one is not listed; the file variable follows.
    assertEquals("http-client.private.env.json 1:10 \"host\": \"priv\"\na.http 1:1 @host = h\n", launch(dir, "resolve", "a.http", "4:16"))
    // Column 25 is inside port, which the private file lacks, so the public value is listed
    // instead.
    assertEquals("http-client.env.json 1:25 \"port\": \"1\"\na.http 2:1 @port = 2\n", launch(dir, "resolve", "a.http", "4:25"))
    assertEquals("a.http 3:1 @path = p\n", launch(dir, "resolve", "a.http", "4:34"))
    // the {{port}} in the body text resolves the same way
    assertEquals("http-client.env.json 1:25 \"port\": \"1\"\na.http 2:1 @port = 2\n", launch(dir, "resolve", "a.http", "6:11"))
  }

  @Test
  fun `a selected environment is the only one searched`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "d"}, "prod": {"host": "p"}}""")
    val path = Files.writeString(dir.resolve("a.http"), "GET http://{{host}}/\n")
    val project = Host.openProject(dir)
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    val variable = PsiTreeUtil.findChildOfType(PsiManager.getInstance(project).findFile(virtualFile), HttpVariable::class.java)!!

    // With no environment selected, both environments' values are returned, dev before prod as in
    // the file.
    assertEquals(listOf("\"host\": \"d\"", "\"host\": \"p\""), variable.multiResolve(false).map { it.element!!.text })
    // The selection is stored per file for the project.
    HttpClientSelectedEnvironments.getInstance(project).set(virtualFile, "prod")
    assertEquals(listOf("\"host\": \"p\""), variable.multiResolve(false).map { it.element!!.text })
  }

  @Test
  fun `a name in a run block resolves to the run file's declaration, else to the current file's, and outside a run block to nothing`() {
    Files.writeString(dir.resolve("b.http"), "@user = bob\nGET http://localhost/{{user}}\n")
    Files.writeString(dir.resolve("a.http"), "@port = 1\n###\nrun ./b.http (@user=alice, @port=2)\n")

    // Column 17 is inside @user of the run block; b.http declares user, so that declaration is the
    // target.
    assertEquals("b.http 1:1 @user = bob\n", launch(dir, "resolve", "a.http", "3:17"))
    // Column 29 is inside @port; b.http has no port, so the target falls back to a.http's own
    // declaration.
    assertEquals("a.http 1:1 @port = 1\n", launch(dir, "resolve", "a.http", "3:29"))
    assertEquals("", launch(dir, "resolve", "a.http", "1:3"))
  }
}

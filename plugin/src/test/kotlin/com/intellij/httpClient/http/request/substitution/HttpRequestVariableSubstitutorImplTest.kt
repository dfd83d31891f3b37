package com.intellij.httpClient.http.request.substitution

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestVariableSubstitutorImplTest {
  @TempDir
  lateinit var dir: Path

  private fun open(text: String, env: String?): PsiFile {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "public.org", "port": 8080, "user": "ann"}}""")
    Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"host": "private.org"}}""")
    val path = Files.writeString(dir.resolve("a.http"), text)
    val project = Host.openProject(dir)
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    if (env != null) HttpClientSelectedEnvironments.getInstance(project).set(virtualFile, env)
    return PsiManager.getInstance(project).findFile(virtualFile)!!
  }

  private fun PsiFile.request() = PsiTreeUtil.findChildOfType(this, HttpRequest::class.java)!!

  @Test
  fun `environment values, private over public, then file variables`() {
    val file = open("@path = users/{{user}}\nGET http://h/x\nTarget: {{host}}:{{port}}/{{path}}\n", "dev")
    val substitutor = HttpRequestVariableSubstitutor.getDefault(file.project, file)
    assertEquals("private.org:8080/users/ann", file.request().headerFieldList.single().getValue(substitutor))
  }

  @Test
  fun `without an environment variables stay as written`() {
    val file = open("GET http://h/x\nTarget: {{host}}\n", null)
    assertEquals("{{host}}", file.request().headerFieldList.single().getValue(HttpRequestVariableSubstitutor.getDefault(file.project, file)))
  }

  @Test
  fun `dynamic variables have their shapes, keep their value per place and unknown ones stay`() {
    val file = open("GET http://h/x\nA: {{\$uuid}}\nB: {{\$timestamp}}\nC: {{\$randomInt}}\nD: {{\$random.integer(3, 4)}}\nE: {{\$nope}}\nF: {{\$uuid}}\n", null)
    val substitutor = HttpRequestVariableSubstitutor.getDefault(file.project, file)
    val headers = file.request().headerFieldList.associate { it.name to it }
    fun value(name: String) = headers.getValue(name).getValue(substitutor)
    assertTrue(value("A").matches(Regex("[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}")), value("A"))
    assertTrue(value("B").matches(Regex("\\d{10}")), value("B"))
    assertTrue(value("C").toInt() >= 0)
    assertEquals("3", value("D"))
    assertEquals("{{\$nope}}", value("E"))
    assertEquals(value("A"), value("A"))
    assertNotEquals(value("A"), value("F"))
  }
}

package com.intellij.httpClient.http.request.codeInsight

import com.intellij.codeInsight.daemon.LineMarkerInfo
import com.intellij.httpClient.http.request.psi.HttpFileVariable
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Host
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import java.nio.file.Path

class HttpClientOverrideLineMarkerProviderTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `no marker when the env lacks the name or the value names another variable`() {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "h"}}""")
    Files.writeString(dir.resolve("a.http"), "@port = {{port}}\n@url = {{host}}\n@host = {{host}}\n")
    assertEquals("3:2 Overrides the environment variable\n", launch(dir, "markers", "a.http"))
  }

  @Test
  fun `clicking the marker navigates to the env property`() {
    Files.writeString(dir.resolve("http-client.env.json"), "{\n  \"dev\": {\n    \"host\": \"h\"\n  }\n}\n")
    val path = Files.writeString(dir.resolve("a.http"), "@host = {{host}}\n")
    val project = Host.openProject(dir)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    val variable = PsiTreeUtil.findChildOfType(file, HttpFileVariable::class.java)!!

    @Suppress("UNCHECKED_CAST")
    val info = HttpClientOverrideLineMarkerProvider().getLineMarkerInfo(variable) as LineMarkerInfo<PsiElement>
    val out = ByteArrayOutputStream()
    val previous = System.out
    System.setOut(PrintStream(out, true))
    try {
      info.navigationHandler!!.navigate(null, variable.nameIdentifier!!)
    }
    finally {
      System.setOut(previous)
    }
    assertEquals("[navigate] ${dir.resolve("http-client.env.json").toRealPath()}:3:5\n", out.toString())
  }
}

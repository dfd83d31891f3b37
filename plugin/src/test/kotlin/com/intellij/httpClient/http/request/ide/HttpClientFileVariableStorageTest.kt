/*
 * Opens a project on a temp dir holding one request file and checks that
 * HttpClientFileVariableStorage maps each variable name to the offsets of its declarations, and
 * that findVariableIn also returns the later declaration.
 */
package com.intellij.httpClient.http.request.ide

import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpClientFileVariableStorageTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the store maps each declared name to its offsets, top level and inside request blocks`() {
    val path = Files.writeString(dir.resolve("a.http"), "@host = a\n@ = b\n###\n@port = 1\n@host = c\nGET http://{{host}}:{{port}}\n")
    val project = Host.openProject(dir)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!

    val variables = HttpClientFileVariableStorage.getInstance().getVariables(file)
    // "@host = a" plus its newline is 10 chars and "@ = b" plus newline is 6, so "###" starts at
    // 16, "@port" at 20 and the second "@host" at 30; the nameless "@ = b" gets no entry.
    assertEquals(mapOf("host" to listOf(0, 30), "port" to listOf(20)), variables.entrySet().associate { it.key to it.value.toList() })
    assertEquals(listOf("@host = c"), HttpClientFileVariableStorage.findVariableIn(file, "host").drop(1).map { it.text })
  }
}

/*
 * Highlights a file of two requests where the second sends `{{token}}`, with the given handler
 * placed after the first request. Whether the output names 'token' shows whether the handler
 * declared it.
 */
package com.intellij.httpClient.js.http.request.environment

import host.launch
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class JsRequestHandlerScriptVariablesProviderTest {
  @TempDir
  lateinit var dir: Path

  private fun highlight(handler: String): String {
    Files.writeString(dir.resolve("a.http"), "GET http://h/login\n$handler\n###\nGET http://h/me\nAuthorization: Bearer {{token}}\n")
    return launch(dir, "highlight", "a.http")
  }

  @Test
  fun `a variable that a handler script or its file sets counts as declared`() {
    Files.writeString(dir.resolve("handler.js"), "client.log(1);\nclient.global.set('token', response.body.token);\n")
    assertFalse(highlight("\n> {% client.global.set(\"token\", \"x\") %}\n").contains("'token'"))
    assertFalse(highlight("\n> handler.js\n").contains("'token'"))
    // Only the first argument of `client.global.set` declares a name; `token` as a logged string
    // does not.
    assertTrue(highlight("\n> {% client.global.set(\"other\", \"x\"); client.log(\"token\") %}\n").contains("Unresolved variable 'token'"))
  }
}

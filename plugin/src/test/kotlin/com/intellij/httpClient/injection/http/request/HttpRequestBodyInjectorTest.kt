/*
 * Each test writes an `a.http` file and compares the launcher's `injections` output. That output
 * has one line per injected fragment: its 1-based start and end as `line:column`, then its
 * language.
 */
package com.intellij.httpClient.injection.http.request

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestBodyInjectorTest {
  @TempDir
  lateinit var dir: Path

  @Test
  fun `the variables after a GraphQL query are JSON, the query itself gets no language here`() {
    Files.writeString(dir.resolve("a.http"), "GRAPHQL http://localhost/graphql\n\nquery (\$id: ID) {\n  user(id: \$id) { name }\n}\n\n{\n  \"id\": 5\n}\n")
    assertEquals("7:1-9:2 JSON\n", launch(dir, "injections", "a.http"))
  }

  @Test
  fun `each WebSocket message gets the language of the Content-Type`() {
    Files.writeString(dir.resolve("a.http"),
                      "WEBSOCKET ws://localhost/ws\nContent-Type: application/json\n\n{\"a\": 1}\n===\n{\"b\": 2}\n=== wait-for-server\n{\"c\": 3}\n")
    assertEquals("4:1-4:9 JSON\n6:1-6:9 JSON\n8:1-8:9 JSON\n", launch(dir, "injections", "a.http"))
  }
}

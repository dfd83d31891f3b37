package com.intellij.httpClient.http.request.microservices

import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestSegmentsReferenceContributorTest {
  @TempDir
  lateinit var dir: Path

  @BeforeEach
  fun openApi() {
    Files.writeString(dir.resolve("api.json"), """
      {
        "openapi": "3.0.0",
        "servers": [{"url": "http://localhost:8080"}],
        "paths": {
          "/users": {
            "get": {},
            "post": {"requestBody": {"content": {"application/json": {"schema": {"${'$'}ref": "#/components/schemas/User"}}}}}
          },
          "/users/{id}": {"get": {}}
        },
        "components": {"schemas": {"User": {"type": "object"}}}
      }
      """.trimIndent())
  }

  @Test
  fun `completes path segments of the endpoints, the last one of a JSON endpoint adds its header and body`() {
    Files.writeString(dir.resolve("a.http"), "GET http://localhost:8080/\n\n###\nPOST http://localhost:8080/\n\n###\nGET http://localhost:8080/users/\n")
    assertEquals("users\n", launch(dir, "complete", "a.http", "1:27"))
    assertEquals("{{id}}\n", launch(dir, "complete", "a.http", "7:33"))
    val expected = "GET http://localhost:8080/\n\n###\nPOST http://localhost:8080/users\nContent-Type: application/json\n\n{}\n\n###\nGET http://localhost:8080/users/\n"
    // Choosing users on the POST line also inserts the Content-Type header and a {} body, because
    // the post operation declares an application/json request body; the printed text is the whole
    // file after the edit.
    assertEquals(expected, launch(dir, "complete", "a.http", "4:28", "--choose", "users"))
    assertEquals(expected, Files.readString(dir.resolve("a.http")))
  }

  @Test
  fun `no endpoint matches, nothing is offered or changed`() {
    Files.writeString(dir.resolve("a.http"), "GET http://localhost:8080/orders/\n")
    assertEquals("", launch(dir, "complete", "a.http", "1:34"))
    assertEquals("GET http://localhost:8080/orders/\n", Files.readString(dir.resolve("a.http")))
  }

  @Test
  fun `a path segment resolves to the endpoint's operation`() {
    Files.writeString(dir.resolve("a.http"), "POST http://localhost:8080/users\n")
    assertEquals("api.json 7:7 \"post\"\n", launch(dir, "resolve", "a.http", "1:29"))
  }
}

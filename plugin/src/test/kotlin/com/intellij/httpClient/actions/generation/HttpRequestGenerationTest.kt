/*
 * Checks request generation from three sources: URLs in plain text through the HTTP Client
 * intention, endpoints of an OpenAPI document through the GenerateRequestFromEndpoints action, and
 * URL context built straight from schemes and authorities. The launch helper runs each command
 * against a temporary directory. Placeholder ranges of a parsed request are checked directly on
 * its PSI.
 */
package com.intellij.httpClient.actions.generation

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.HttpRequestLanguage
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.microservices.actions.OpenInHttpClientIntention
import com.intellij.openapi.application.ReadAction
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Host
import host.launch
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestGenerationTest {
  @TempDir
  lateinit var dir: Path

  /**
   * One spec serves all the endpoint tests: /users has a GET with an integer limit parameter, a
   * POST whose body refers to User, and a PUT whose body is an array of Role. The dollar of $ref
   * goes through a template so that Kotlin does not treat it as interpolation.
   */
  private fun openApi() = Files.writeString(dir.resolve("api.json"), """
    {"openapi": "3.0.0", "servers": [{"url": "http://localhost:8080/api"}],
     "paths": {"/users": {
       "get": {"parameters": [{"name": "limit", "in": "query", "schema": {"type": "integer"}}]},
       "post": {"requestBody": {"content": {"application/json": {"schema": {"${'$'}ref": "#/components/schemas/User"}}}}},
       "put": {"requestBody": {"content": {"application/json": {"schema": {"type": "array", "items": {"${'$'}ref": "#/components/schemas/Role"}}}}}}
     }},
     "components": {"schemas": {
       "User": {"type": "object", "properties": {"name": {"type": "string"}, "age": {"type": "integer"}}},
       "Role": {"type": "object", "properties": {"role": {"type": "string", "enum": ["admin", "user"]}, "active": {"type": "boolean"}}}
     }}}
    """.trimIndent())

  /**
   * Positions are line:column in api.json, so 3:9 falls on the get line, 4:9 on post and 5:9 on
   * put. The output is cut after the first "[file] " marker and its path line, leaving only the
   * generated text.
   */
  private fun generateFromEndpoint(position: String, vararg options: String): String =
    launch(dir, "action", "HTTPClient.GenerateRequestFromEndpoints", "api.json", position, *options).substringAfter("[file] ").substringAfter("\n")

  @Test
  fun `a URL in a text file and a POST endpoint are opened as requests in a scratch file`() {
    Files.writeString(dir.resolve("notes.txt"), "Users: http://localhost:8080/api/users\n")
    assertEquals("Generate request in HTTP Client\n", launch(dir, "intentions", "notes.txt", "1:10"))
    val out = launch(dir, "intention", "notes.txt", "1:10", "HTTP Client")
    assertTrue(out.endsWith("[file] .idea/scratches/generated-requests.http\nGET http://localhost:8080/api/users\n"), out)

    openApi()
    // The POST body skeleton follows the User schema: an empty string for the string name and 0
    // for the integer age.
    assertEquals("POST http://localhost:8080/api/users\nContent-Type: application/json\n\n{\n  \"name\": \"\",\n  \"age\": 0\n}\n",
                 generateFromEndpoint("4:9"))
  }

  @Test
  fun `the request is generated from the URL under the caret, with its query, and not offered off a URL`() {
    Files.writeString(dir.resolve("notes.txt"), "see https://example.org/first\nand https://example.org/api/users?limit=5 here\n")
    val out = launch(dir, "intention", "notes.txt", "2:10", "HTTP Client")
    assertTrue(out.endsWith("\nGET https://example.org/api/users?limit=5\n"), out)
    assertEquals("", launch(dir, "intentions", "notes.txt", "2:2"))
  }

  @Test
  fun `authorities are checked by parsing a request with them, a URL with an invalid one is an error`() {
    val project = Host.openProject(dir)
    // Of the schemes only http passes, and of the authorities only localhost:8080 does. The result
    // is therefore a partial success that carries both kinds of rejects.
    val context = ReadAction.compute<Any, Throwable> { RequestUrlContextInfo.create(project, listOf("http", "ftp"), listOf("localhost:8080", "bad host")) }
    context as PartialResult.PartialSuccess<RequestUrlContextInfo, HttpRequestUrlContextError>
    assertEquals(listOf("http://localhost:8080"), context.result.authoritiesWithScheme.toList())
    assertEquals(HttpRequestUrlContextError(listOf("ftp"), listOf("bad host")), context.error)

    val generated = ReadAction.compute<Any, Throwable> { OpenInHttpClientIntention.Manager.generationRequestsFromUrl(project, "http://bad host/x") }
    assertEquals(listOf(PartialResult.Error(HttpRequestUrlContextError(wrongAuthorities = listOf("bad host")))), generated)
    assertEquals("Cannot generate a request with authority bad host", HttpRequestUrlContextError(wrongAuthorities = listOf("bad host")).message)
  }

  @Test
  fun `a body skeleton follows the schema references, and placeholders are filled from the template`() {
    openApi()
    assertEquals("PUT http://localhost:8080/api/users\nContent-Type: application/json\n\n[\n  {\n    \"role\": \"admin\",\n    \"active\": false\n  }\n]\n",
                 generateFromEndpoint("5:9"))
    // The limit query parameter becomes limit=10 once the template variable VAR0 is given as 10.
    assertEquals("GET http://localhost:8080/api/users?limit=10\n", generateFromEndpoint("3:9", "--var", "VAR0=10"))

    val file = PsiFileFactory.getInstance(Host.openProject(dir)).createFileFromText("a.http", HttpRequestLanguage,
      "GET http://localhost/users/{{\$placeholder}}?q={{\$placeholder}}&id={{id}}\n")
    val request = PsiTreeUtil.findChildOfType(file, HttpRequest::class.java)!!
    assertEquals(listOf("27..43", "46..62"), request.placeholderRanges().map { "${it.startOffset}..${it.endOffset}" })
  }
}

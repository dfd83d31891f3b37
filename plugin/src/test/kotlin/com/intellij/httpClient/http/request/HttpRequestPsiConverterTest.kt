/*
 * Converts a parsed request into a RestClientRequest with the "dev" environment selected, and
 * checks the URL, parameters, headers, credentials, flags and bodies that come out. convert writes
 * the environment file and the request into a temporary directory and opens it as a project. It
 * then selects the environment for that file and hands the first request to the converter with the
 * project's default substitutor. Invalid input surfaces as an HttpRequestValidationException whose
 * message the tests compare, and toPsiHttpRequest turns a converted request back into .http text.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.http.request.environment.HttpClientSelectedEnvironments
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestValidationException
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Host
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

class HttpRequestPsiConverterTest {
  @TempDir
  lateinit var dir: Path

  /** Converts the first request of [text] with the "dev" environment {"host": "example.org", "empty": "", "v": "x y"}. */
  private fun convert(text: String, name: String = "a.http"): RestClientRequest {
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"host": "example.org", "empty": "", "v": "x y"}}""")
    // Tests that convert more than once use a new name each time, and the name shows up in error
    // locations such as "c.http:3".
    val path = Files.writeString(dir.resolve(name), text)
    val project = Host.openProject(dir)
    val virtualFile = LocalFileSystem.getInstance().findFileByNioFile(path)!!
    // The environment is selected before the substitutor is made, and with it {{host}} becomes
    // example.org.
    HttpClientSelectedEnvironments.getInstance(project).set(virtualFile, "dev")
    val file = PsiManager.getInstance(project).findFile(virtualFile)!!
    val request = PsiTreeUtil.findChildOfType(file, HttpRequest::class.java)!!
    return HttpRequestPsiConverter.toRestClientRequest(request, HttpRequestVariableSubstitutor.getDefault(project, file))
  }

  @Test
  fun `an empty URL and a query parameter without a name are refused`() {
    // The empty environment value leaves nothing for the URL.
    assertEquals("The request URL is empty", assertThrows<HttpRequestValidationException> { convert("GET {{empty}}\n") }.message)
    assertEquals("Query parameter without a name: '=1'",
                 assertThrows<HttpRequestValidationException> { convert("GET http://h/x?a=2&=1\n", "b.http") }.message)
  }

  @Test
  fun `URL, query, headers, credentials and tags are read, and written back as request text`() {
    val request = convert("# @no-redirect\n# @no-cookie-jar\nPOST http://{{host}}/p?a=1&b&c={{v}}\nAccept: */*\nAuthorization: Basic ann secret\n\n{\"k\": \"{{host}}\"}\n")
    // The query is kept out of the URL and read into parameters instead.
    assertEquals("http://example.org/p", request.url)
    // "b" without a value becomes "b=", and {{v}} gives "x y" with its space kept as it is.
    assertEquals(listOf("a=1", "b=", "c=x y"), request.parameters.map { it.toString() })
    // Authorization is left out of the headers and read as credentials instead.
    assertEquals(listOf("Accept=*/*"), request.headers.map { it.toString() })
    val credentials = request.authData!!.authCredentials as HttpRequestAuthCredentials.UsernamePassword
    assertEquals(listOf("Basic", "ann", "secret"), listOf(request.authData!!.scope.schemeName, credentials.userName, credentials.password))
    assertEquals("{\"k\": \"example.org\"}", request.textToSend)
    // @no-redirect and @no-cookie-jar turn their settings off, while logging stays on because
    // there is no @no-log.
    assertFalse(request.config.myFollowRedirects)
    assertTrue(request.config.myLogResponse)
    assertFalse(request.config.mySaveCookies)
    // Written back, Authorization comes before Accept, and the request ends with a "###"
    // separator.
    assertEquals("# @no-redirect\n# @no-cookie-jar\nPOST http://example.org/p?a=1&b=&c=x y\nAuthorization: Basic ann secret\nAccept: */*\n\n" +
                 "{\"k\": \"example.org\"}\n\n###\n\n", HttpRequestPsiConverter.toPsiHttpRequest(request))
  }

  @Test
  fun `a form body is joined as key=value pairs with its values substituted`() {
    val request = convert("POST http://h/form\nContent-Type: application/x-www-form-urlencoded\n\na=1&b=&c={{host}}\n")
    // An empty value stays as "b=".
    assertEquals("a=1&b=&c=example.org", request.textToSend)
  }

  @Test
  fun `a multipart body keeps its boundary, names unnamed parts by index and sends files by path`() {
    Files.writeString(dir.resolve("data.json"), "{\"plain\": true}")
    val request = convert("POST http://h/upload\nContent-Type: multipart/form-data; boundary=WebAppBoundary\n\n" +
                          "--WebAppBoundary\nContent-Disposition: form-data; name=\"title\"\n\nHello {{host}}\n" +
                          "--WebAppBoundary\nContent-Disposition: form-data; name=\"file\"; filename=\"data.json\"\nContent-Type: application/json\n\n< ${dir.resolve("data.json")}\n" +
                          "--WebAppBoundary\nContent-Type: text/plain\n\nthird\n" +
                          "--WebAppBoundary--\n")
    assertTrue(request.isFileUpload)
    assertEquals("WebAppBoundary", request.multipartBoundary)
    // The third part has no name, so it is named by its zero-based index, "2".
    assertEquals(listOf("title", "file", "2"), request.formBodyPart.map { it.name })
    assertEquals("Hello example.org", request.formBodyPart[0].text)
    // A "<" line in a part becomes a file, and the part's own Content-Type is kept.
    assertEquals(File(dir.resolve("data.json").toString()), request.formBodyPart[1].file)
    assertEquals("application/json", request.formBodyPart[1].contentType.contentType)
    val text = HttpRequestPsiConverter.toPsiHttpRequest(request)
    assertTrue(text.contains("\n\n--WebAppBoundary\nContent-Disposition: form-data; name=\"title\"\n\nHello example.org\n--WebAppBoundary\n"), text)
    // Written back, the unnamed part gets a Content-Disposition that uses its index as its name.
    assertTrue(text.endsWith("--WebAppBoundary\nContent-Disposition: form-data; name=\"2\"\nContent-Type: text/plain\n\nthird\n--WebAppBoundary--\n\n###\n\n"), text)
  }

  @Test
  fun `a body file is sent by path, as a substituted copy when it holds variables, and a missing one is refused`() {
    Files.writeString(dir.resolve("plain.json"), "{}")
    Files.writeString(dir.resolve("vars.json"), "{\"h\": \"{{host}}\"}")
    // A file without variables is sent from its own path.
    assertEquals(dir.resolve("plain.json").toString(), convert("POST http://h/x\n\n< ${dir.resolve("plain.json")}\n").filesToSend)
    // A file with variables is sent as a copy named after it, with the values filled in.
    val copy = File(convert("POST http://h/x\n\n< ${dir.resolve("vars.json")}\n", "b.http").filesToSend!!)
    assertTrue(copy.name.startsWith("vars") && copy.name.endsWith(".json"), copy.name)
    assertEquals("{\"h\": \"example.org\"}", copy.readText())
    assertEquals("Cannot find the file './missing.json' (${dir.resolve("c.http")}:3)",
                 assertThrows<HttpRequestValidationException> { convert("POST http://h/x\n\n< ./missing.json\n", "c.http") }.message)
  }
}

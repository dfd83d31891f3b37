package com.intellij.httpClient.http.request.cookies

import com.intellij.httpClient.execution.RestClientRequest
import host.HostProject
import org.apache.http.impl.cookie.BasicClientCookie
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.Date

class HttpRequestCookiesStorageTest {
  @TempDir
  lateinit var dir: Path

  private fun cookie(name: String, value: String, domain: String, path: String = "/", expiry: Date? = null) =
    BasicClientCookie(name, value).apply { this.domain = domain; this.path = path; expiryDate = expiry }

  private fun HttpRequestCookiesStorage.sentTo(url: String): List<String> {
    val request = RestClientRequest().apply { setURL(url) }
    saveToRequest(request)
    return request.biscuits.map { "${it.name}=${it.value}" }.sorted()
  }

  @Test
  fun `jar sends cookies by domain, path and expiry, and a later cookie replaces an earlier one`() {
    val storage = HttpRequestCookiesStorage(HostProject(dir))
    val hourAgo = Date(System.currentTimeMillis() - 3_600_000)
    storage.setCookies(listOf(cookie("a", "1", "example.com"), cookie("b", "2", "example.com", "/api"),
                              cookie("c", "3", "other.org"), cookie("old", "x", "example.com", expiry = hourAgo)))
    storage.setCookies(listOf(cookie("a", "changed", "example.com")))

    // A new storage reads the same jar file.
    val reread = HttpRequestCookiesStorage(HostProject(dir))
    assertEquals(listOf("a=changed", "b=2"), reread.sentTo("http://example.com/api/items?q=1"))
    assertEquals(listOf("a=changed"), reread.sentTo("https://example.com/"))
    assertEquals(listOf("c=3"), reread.sentTo("http://other.org"))
    assertEquals(emptyList<String>(), reread.sentTo("not a url"))

    // A server expiring a cookie removes it from the jar.
    reread.setCookies(listOf(cookie("a", "", "example.com", expiry = hourAgo)))
    assertEquals(listOf("b=2"), reread.sentTo("http://example.com/api"))
  }

  @Test
  fun `a jar file that is not a jar is an error for both reading and storing`() {
    val jar = dir.resolve(".idea/httpRequests/http-client.cookies")
    Files.createDirectories(jar.parent)
    Files.writeString(jar, "garbage\n")
    val storage = HttpRequestCookiesStorage(HostProject(dir))
    assertThrows<CookieStorageInvalidFileException> { storage.sentTo("http://example.com") }
    assertThrows<CookieStorageInvalidFileException> { storage.setCookies(listOf(cookie("a", "1", "example.com"))) }
  }
}

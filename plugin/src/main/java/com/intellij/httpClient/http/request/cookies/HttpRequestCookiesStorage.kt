package com.intellij.httpClient.http.request.cookies

import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.openapi.project.Project
import org.apache.http.cookie.ClientCookie
import org.apache.http.cookie.Cookie
import org.apache.http.cookie.CookieOrigin
import org.apache.http.impl.cookie.BasicClientCookie
import org.apache.http.impl.cookie.RFC6265CookieSpecProvider
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.Date

/**
 * The project's cookie jar: cookies the servers set (unless a request says `@no-cookie-jar`), kept in
 * DIR/.idea/httpRequests/http-client.cookies, one cookie a line: domain, path, name, value, expiry
 * (epoch milliseconds, or -1 for a session cookie), tab-separated. Later requests to a matching
 * domain and path get them back.
 */
class HttpRequestCookiesStorage(private val project: Project) {
  private val lock = Any()

  private val file: Path
    get() = Path.of(project.basePath ?: ".", ".idea", "httpRequests", "http-client.cookies")

  /** Adds the stored cookies that match the request's URL and have not expired to its cookies. */
  @Throws(CookieStorageInvalidFileException::class)
  fun saveToRequest(request: RestClientRequest) {
    val origin = toOrigin(request.URL) ?: return
    val spec = RFC6265CookieSpecProvider().create(null)
    val now = Date()
    synchronized(lock) {
      for (cookie in load()) {
        if (!cookie.isExpired(now) && spec.match(cookie, origin)) {
          request.biscuits.add(RestClientRequest.Biscuit(cookie.name, cookie.value))
        }
      }
    }
  }

  /** Stores these cookies, replacing those of the same domain, path and name; expired ones are removed. */
  @Throws(CookieStorageInvalidFileException::class)
  fun setCookies(cookies: Collection<Cookie>) {
    val now = Date()
    synchronized(lock) {
      val stored = load().toMutableList()
      for (cookie in cookies) {
        stored.removeIf { it.name == cookie.name && it.domain.equals(cookie.domain, ignoreCase = true) && it.path == cookie.path }
        if (!cookie.isExpired(now)) stored.add(copy(cookie))
      }
      stored.removeIf { it.isExpired(now) }
      save(stored)
    }
  }

  private fun load(): List<BasicClientCookie> {
    val jar = file
    if (!Files.exists(jar)) return emptyList()
    val lines = try {
      Files.readAllLines(jar)
    }
    catch (e: IOException) {
      throw CookieStorageInvalidFileException("cannot read $jar: ${e.message}", e)
    }
    return lines.filter { it.isNotBlank() }.map { line ->
      val fields = line.split('\t')
      val expiry = fields.getOrNull(4)?.toLongOrNull()
      if (fields.size != 5 || expiry == null) throw CookieStorageInvalidFileException("invalid line in $jar: $line")
      BasicClientCookie(fields[2], fields[3]).apply {
        domain = fields[0]
        path = fields[1]
        setAttribute(ClientCookie.DOMAIN_ATTR, fields[0])
        setAttribute(ClientCookie.PATH_ATTR, fields[1])
        if (expiry >= 0) expiryDate = Date(expiry)
      }
    }
  }

  private fun save(cookies: List<Cookie>) {
    val jar = file
    try {
      Files.createDirectories(jar.parent)
      Files.write(jar, cookies.map { listOf(it.domain, it.path, it.name, it.value, it.expiryDate?.time ?: -1).joinToString("\t") })
    }
    catch (e: IOException) {
      throw CookieStorageInvalidFileException("cannot write $jar: ${e.message}", e)
    }
  }

  private fun copy(cookie: Cookie): BasicClientCookie =
    BasicClientCookie(cookie.name, cookie.value ?: "").apply {
      domain = cookie.domain
      path = cookie.path ?: "/"
      setAttribute(ClientCookie.DOMAIN_ATTR, cookie.domain)
      setAttribute(ClientCookie.PATH_ATTR, path)
      expiryDate = cookie.expiryDate
    }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): HttpRequestCookiesStorage = project.getService(HttpRequestCookiesStorage::class.java)

    /** Host, port, path and security of a URL as cookie matching needs them; null when it has no host. */
    internal fun toOrigin(url: String?): CookieOrigin? {
      val uri = try {
        URI(url ?: return null)
      }
      catch (e: Exception) {
        return null
      }
      val host = uri.host ?: return null
      val secure = "https".equals(uri.scheme, ignoreCase = true)
      val port = if (uri.port >= 0) uri.port else if (secure) 443 else 80
      return CookieOrigin(host, port, uri.rawPath.takeUnless { it.isNullOrEmpty() } ?: "/", secure)
    }
  }
}

package com.intellij.httpClient.http.request

import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * The URL of a request as read from PSI: the URL without its query ([path]) and the query
 * parameters in written order.
 */
class HttpRequestUrlAccessor(val path: String, val query: List<Pair<String, String>>) {
  /**
   * The full URL; with [encodeQuery] the query keys and values are URL-encoded (UTF-8), else they
   * are written as they are. Without parameters this is the path alone.
   */
  fun toUrlString(encodeQuery: Boolean = false): String {
    if (query.isEmpty()) return path
    fun enc(s: String) = if (encodeQuery) URLEncoder.encode(s, StandardCharsets.UTF_8) else s
    return path + "?" + query.joinToString("&") { (key, value) -> enc(key) + "=" + enc(value) }
  }
}

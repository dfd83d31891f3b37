package com.intellij.httpClient.execution

/**
 * The HTTP client's settings of the IDE: how long (ms) a request waits to connect and for data. Read on every
 * request, so a change applies to the next one. 0 waits for ever.
 */
object HttpClientIdeSettings {
  @JvmField
  var connectionTimeout: Int = 10_000

  @JvmField
  var socketTimeout: Int = 60_000
}

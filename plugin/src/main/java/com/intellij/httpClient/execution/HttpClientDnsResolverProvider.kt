package com.intellij.httpClient.execution

import com.intellij.openapi.application.ApplicationManager
import org.apache.http.conn.DnsResolver
import org.apache.http.impl.conn.SystemDefaultDnsResolver

/**
 * Application service giving the DNS resolver the Apache connection managers use; by default the
 * system resolver.
 */
open class HttpClientDnsResolverProvider {
  open val dnsResolver: DnsResolver
    get() = SystemDefaultDnsResolver.INSTANCE

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientDnsResolverProvider =
      ApplicationManager.getApplication().getService(HttpClientDnsResolverProvider::class.java)
  }
}

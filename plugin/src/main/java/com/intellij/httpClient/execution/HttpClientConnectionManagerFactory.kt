/*
 * Builds pooled Apache connection managers whose socket factories follow the given proxy: a SOCKS
 * proxy gets factories that open every socket through it, while any other proxy or none gets
 * ordinary plain and TLS factories. Both TLS factories skip hostname verification and add an SNI
 * server name only when the request host is localhost. In the SOCKS branch the pool's DNS lookups
 * return a fixed address and the factories swap it for an unresolved host name, so the name itself
 * reaches the proxy. The other branch resolves through the shared resolver from
 * HttpClientDnsResolverProvider.
 */
package com.intellij.httpClient.execution

import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.Socket
import java.net.URI

import javax.net.ssl.SNIHostName
import javax.net.ssl.SNIServerName
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket


import org.apache.http.HttpHost
import org.apache.http.config.RegistryBuilder
import org.apache.http.conn.DnsResolver
import org.apache.http.conn.HttpClientConnectionManager
import org.apache.http.conn.socket.ConnectionSocketFactory
import org.apache.http.conn.socket.PlainConnectionSocketFactory
import org.apache.http.conn.ssl.NoopHostnameVerifier
import org.apache.http.conn.ssl.SSLConnectionSocketFactory
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager
import org.apache.http.protocol.HttpContext

internal object HttpClientConnectionManagerFactory {
  @JvmStatic
  fun getConnectionManager(uri: URI?, proxy: Proxy?, sslContext: SSLContext): HttpClientConnectionManager {
    if (proxy != null && proxy.type() == Proxy.Type.SOCKS) {
      val socketFactoryRegistry = RegistryBuilder.create<ConnectionSocketFactory>()
        .register("http", SocksPlainConnectionSocketFactory(proxy))
        .register("https", SocksSSLConnectionSocketFactory(uri?.host, sslContext, proxy))
        .build()
      // The pool resolves the host before calling connectSocket, and here that placeholder result
      // only carries the port into the SOCKS factories.
      return PoolingHttpClientConnectionManager(socketFactoryRegistry, FakeDnsResolver()) // unresolved
    }
    else {
      val socketFactoryRegistry = RegistryBuilder.create<ConnectionSocketFactory>()
        .register("http", PlainConnectionSocketFactory())
        .register("https", HttpClientSSLConnectionSocketFactory(uri?.host, sslContext))
        .build()
      return PoolingHttpClientConnectionManager(socketFactoryRegistry, HttpClientDnsResolverProvider.getInstance().dnsResolver)
    }
  }

  private open class HttpClientSSLConnectionSocketFactory(private val host: String?, sslContext: SSLContext)
    : SSLConnectionSocketFactory(sslContext, NoopHostnameVerifier.INSTANCE) {
    /**
     * Replaces any server names on the socket with just the host; isLocalhost(null) is false, so
     * SNIHostName is never built from null.
     */
    override fun prepareSocket(socket: SSLSocket) {
      super.prepareSocket(socket)
      if (isLocalhost(host)) {
        val sslParameters = socket.sslParameters
        sslParameters.serverNames = listOf<SNIServerName>(SNIHostName(host))
        socket.sslParameters = sslParameters
      }
    }
  }

  private class SocksSSLConnectionSocketFactory(host: String?, sslContext: SSLContext, val proxy: Proxy)
    : HttpClientSSLConnectionSocketFactory(host, sslContext) {
    override fun createSocket(context: HttpContext): Socket {
      // A socket built with a Proxy makes the JDK route its connect through that SOCKS proxy.
      return Socket(proxy) // may throw IllegalArgumentException if there is an invalid proxy
    }

    override fun connectSocket(
      connectTimeout: Int,
      socket: Socket?,
      host: HttpHost,
      remoteAddress: InetSocketAddress,
      localAddress: InetSocketAddress?,
      context: HttpContext?
    ): Socket {
      // pass the host name unresolved so that the SOCKS proxy resolves it
      val remote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)

      // The parent connects with the timeout and, since the proxied socket is not yet TLS, layers
      // TLS on top of it, which calls prepareSocket above.
      return super.connectSocket(connectTimeout, socket, host, remote, localAddress, context)
    }
  }

  private class SocksPlainConnectionSocketFactory(val proxy: Proxy) : PlainConnectionSocketFactory() {
    override fun createSocket(context: HttpContext?): Socket {
      return Socket(proxy) // may throw IllegalArgumentException if there is an invalid proxy
    }

    override fun connectSocket(
      connectTimeout: Int,
      socket: Socket?,
      host: HttpHost,
      remoteAddress: InetSocketAddress,
      localAddress: InetSocketAddress?,
      context: HttpContext?
    ): Socket {
      // pass the host name unresolved so that the SOCKS proxy resolves it
      val remote = InetSocketAddress.createUnresolved(host.hostName, remoteAddress.port)

      return super.connectSocket(connectTimeout, socket, host, remote, localAddress, context)
    }
  }

  // Returns a placeholder address; the real host is resolved by the SOCKS proxy
  private class FakeDnsResolver : DnsResolver {
    /**
     * Ignores the host and returns the same address on every call, so no real lookup happens.
     */
    override fun resolve(host: String): Array<InetAddress> {
      return arrayOf(InetAddress.getByAddress(byteArrayOf(1, 1, 1, 1)))
    }
  }
}

fun isLocalhost(host: String?): Boolean {
  return "localhost" == host
  // TODO support all aliases to loopback?
}

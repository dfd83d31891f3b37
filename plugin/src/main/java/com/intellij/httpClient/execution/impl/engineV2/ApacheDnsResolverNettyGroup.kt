/*
 * Adapts an Apache DnsResolver to Netty address resolution, so Netty channels look up hosts
 * through the same resolver as the Apache client. Each event executor gets its own resolver
 * object, which calls the wrapped DnsResolver synchronously on that executor and completes the
 * Netty promise with the result.
 */
package com.intellij.httpClient.execution.impl.engineV2

import io.netty.resolver.AbstractAddressResolver
import io.netty.resolver.AddressResolver
import io.netty.resolver.AddressResolverGroup
import io.netty.util.concurrent.EventExecutor
import io.netty.util.concurrent.Promise

import java.net.InetSocketAddress
import java.net.UnknownHostException

import org.apache.http.conn.DnsResolver

internal class ApacheDnsResolverNettyGroup(private val dnsResolver: DnsResolver) : AddressResolverGroup<InetSocketAddress>() {
  override fun newResolver(executor: EventExecutor): AddressResolver<InetSocketAddress?>? {
    return object : AbstractAddressResolver<InetSocketAddress?>(executor) {
      /**
       * Every address counts as unresolved, so Netty always sends it through doResolve or
       * doResolveAll, even one that already holds an IP.
       */
      override fun doIsResolved(address: InetSocketAddress?): Boolean = false

      override fun doResolve(unresolvedAddress: InetSocketAddress?, promise: Promise<InetSocketAddress?>) {
        try {
          val inetAddresses = dnsResolver.resolve(unresolvedAddress!!.hostName)
          if (inetAddresses == null) {
            throw UnknownHostException()
          }

          // Only the first returned address is used; for example, [a, b] with port 443 gives
          // a:443.
          promise.setSuccess(InetSocketAddress(inetAddresses[0], unresolvedAddress.port))
        }
        catch (e: UnknownHostException) {
          // Only UnknownHostException fails the promise; any other exception from the resolver
          // propagates out of this method.
          promise.setFailure(e)
        }
      }

      override fun doResolveAll(unresolvedAddress: InetSocketAddress?, promise: Promise<List<InetSocketAddress?>>) {
        try {
          val inetAddresses = dnsResolver.resolve(unresolvedAddress!!.hostName)
          if (inetAddresses == null) {
            throw UnknownHostException()
          }

          // Keeps the resolver's order and gives each address the requested port.
          promise.setSuccess(inetAddresses.map { InetSocketAddress(it, unresolvedAddress.port) })
        }
        catch (e: UnknownHostException) {
          promise.setFailure(e)
        }
      }
    }
  }
}

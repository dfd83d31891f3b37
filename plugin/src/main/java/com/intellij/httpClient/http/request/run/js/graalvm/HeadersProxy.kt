/*
 * Exposes the request's headers to GraalVM scripts as an iterable object whose callable members
 * are getHeader and getIterator. Each call reads the provider's headers again, so a script sees
 * the headers as they are at the moment of the call.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyArray
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyIterable
import org.graalvm.polyglot.proxy.ProxyObject

internal class HeadersProxy(
  private val requestElementsProvider: HttpClientRequestElementsProvider
) : ProxyIterable, ProxyObject {
  /**
   * These names feed getMemberKeys and hasMember, while getMember matches the same strings on its
   * own, so both places must agree.
   */
  private val members = run {
    mutableListOf<String>().apply {
      add("getIterator")
      add("getHeader")
    }
  }

  override fun getIterator(): Any {
    return HeaderIterator(requestElementsProvider)
  }

  /**
   * Returns null when no header matches the name.
   */
  fun getHeader(name: String?) = requestElementsProvider.headers.value.getHeader(name)?.let(::HeaderValueProxy)

  override fun getMember(key: String?): Any {
    return when (key) {
      "getHeader" -> {
        ProxyExecutable {
          getHeader(it.first()?.asString())
        }
      }
      "getIterator" -> {
        ProxyExecutable {
          getIterator()
        }
      }
      else -> throw NotImplementedError()
    }
  }

  override fun getMemberKeys(): Any = ProxyArray.fromList(members.toList())

  override fun hasMember(key: String?): Boolean = key != null && members.any { it == key }

  override fun putMember(key: String?, value: Value?): Unit = TODO("Not yet implemented")
}

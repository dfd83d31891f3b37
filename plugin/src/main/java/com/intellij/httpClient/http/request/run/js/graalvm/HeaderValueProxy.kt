/*
 * Gives a GraalVM script read-only access to the request's headers. HeaderIterator pulls headers
 * from the provider's list one at a time and wraps each in a HeaderValueProxy. The proxy answers
 * three member names, and its getter functions read the header's value only when the script calls
 * them.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyArray
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyIterator
import org.graalvm.polyglot.proxy.ProxyObject

/** A header of `request.headers` in a script: `name`, `getRawValue()` and `getSubstitutedValue()`. */
internal class HeaderValueProxy(private val header: HttpClientRequestElementsProvider.Headers.Header) : ProxyObject {
  /**
   * Each getter reads the header's value when it is called, not when the member is fetched. Any
   * other key gives null.
   */
  override fun getMember(key: String?): Any? = when (key) {
    "name" -> header.name
    "getRawValue" -> ProxyExecutable { header.rawValue.value }
    "getSubstitutedValue" -> ProxyExecutable { header.substitutedValue.value }
    else -> null
  }

  /**
   * These three keys must match the cases in getMember and hasMember, or a script that lists the
   * members will disagree with what it can read.
   */
  override fun getMemberKeys(): Any = ProxyArray.fromArray("name", "getRawValue", "getSubstitutedValue")

  override fun hasMember(key: String?): Boolean = key == "name" || key == "getRawValue" || key == "getSubstitutedValue"

  override fun putMember(key: String?, value: Value?) = throw UnsupportedOperationException("Request headers are read-only")
}

/** Goes through the request's headers in order: `for (const header of request.headers)`. */
internal class HeaderIterator(requestElementsProvider: HttpClientRequestElementsProvider) : ProxyIterator {
  /**
   * The provider's header list is read once, when the iterator is built, so each HeaderIterator
   * can be walked through only once.
   */
  private val headers = requestElementsProvider.headers.value.iterator()

  override fun hasNext(): Boolean = headers.hasNext()

  override fun getNext(): Any = HeaderValueProxy(headers.next())
}

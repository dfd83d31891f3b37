/*
 * Presents a DOM NodeList to guest code as a read-only array and wraps each item in a new
 * XmlDomElement on every access.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyArray
import org.w3c.dom.NodeList

internal class XmlDomList(internal val nodeList: NodeList) : NodeList by nodeList, ProxyArray {
  override fun set(index: Long, value: Value?) {
    error("Not supported")
  }

  override fun getSize(): Long {
    return nodeList.length.toLong()
  }

  override fun get(index: Long): Any {
    return XmlDomElement(nodeList.item(index.toInt()))
  }
}

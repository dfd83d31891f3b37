/*
 * Wraps any DOM Node as a GraalVM ProxyObject with DOM-like members held in a map. Plain values
 * such as nodeName, id and firstChild are read once, when the wrapper is constructed. Method
 * members are ProxyExecutables that act on the live node. Element-only methods first check that
 * the node is an Element and throw otherwise. Node arguments must be XmlDomElement proxies, whose
 * wrapped node is unwrapped through asProxyObject.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import org.w3c.dom.Attr
import org.w3c.dom.Element
import org.w3c.dom.Node

internal open class XmlDomElement(internal val element: Node) : ProxyObject {
  private val implementation: Map<String, Any?> = mapOf(
    "toJSON" to ProxyExecutable {
    },
    "nodeName" to Value.asValue(element.nodeName),
    "nodeValue" to Value.asValue(element.nodeValue),
    "setAttributeNode" to ProxyExecutable { args ->
      if (element is Element) {
        // The guest value must be a host proxy of this class, for example one returned by
        // createAttribute.
        val attr = args.first().asProxyObject<XmlDomElement>().element
        // Only a wrapper around an Attr node passes this cast.
        element.setAttributeNode(attr as Attr)
      }
      else {
        error("setAttributeNode() is not supported for this node: $element")
      }
    },
    "getAttribute" to ProxyExecutable { args ->
      if (element is Element) {
        val attributeNode = element.getAttributeNode(args.first().asString())
        // Returns the attribute text, or null when the attribute is absent.
        attributeNode?.nodeValue
      }
      else {
        error("getAttributeNode() is not supported for this node: $element")
      }
    },
    "getAttributeNode" to ProxyExecutable { args ->
      if (element is Element) {
        // A missing attribute yields null, because asXmlDomElement passes null through.
        asXmlDomElement(element.getAttributeNode(args.first().asString()))
      }
      else {
        error("getAttributeNode() is not supported for this node: $element")
      }
    },
    "id" to element.attributes?.getNamedItem("id")?.nodeValue,
    "className" to element.attributes?.getNamedItem("class")?.nodeValue,
    "tagName" to element.nodeName,
    "appendChild" to ProxyExecutable { args ->
      if (element is Element) {
        element.appendChild(args.first().asProxyObject<XmlDomElement>().element)
      }
      else {
        error("appendChild() is not supported for this node: $element")
      }
    },
    "childNodes" to XmlDomList(element.childNodes),
    "firstChild" to asXmlDomElement(element.childNodes.item(0)),
    "lastChild" to asXmlDomElement(element.childNodes.item(element.childNodes.length - 1)),
  )

  /**
   * For a node with no children, item(0) and item(-1) return null, so firstChild and lastChild
   * become null instead of wrappers.
   */
  private fun asXmlDomElement(node: Node?): XmlDomElement? = node?.let { XmlDomElement(node) }

  override fun getMember(key: String?): Any? {
    return implementation[key]
  }

  override fun getMemberKeys(): Any {
    TODO("Not yet implemented")
  }

  override fun hasMember(key: String?): Boolean {
    return implementation.containsKey(key)
  }

  override fun putMember(key: String?, value: Value?) {
    // Writing any key on an attribute wrapper sets the attribute value, and a null value becomes
    // the empty string.
    if (element is Attr) {
      element.value = value?.asString() ?: ""
      return
    }
    TODO("Not yet implemented: ${element.nodeName}")
  }
}

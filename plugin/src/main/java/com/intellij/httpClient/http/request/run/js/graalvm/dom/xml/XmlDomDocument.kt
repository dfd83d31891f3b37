/*
 * Exposes a W3C DOM Document to GraalVM guest code as an object whose members come from a fixed
 * map of names to proxies. Lookups by id, name, class and tag run an XPath query over the whole
 * document and wrap the hits in XmlDomElement or XmlDomList. The create members build detached
 * nodes through the Document and wrap them the same way. The class extends XmlDomElement, but it
 * overrides member lookup, so guests see only this map's keys.
 */
package com.intellij.httpClient.http.request.run.js.graalvm.dom.xml

import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.Proxy
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import org.w3c.dom.Document
import org.w3c.dom.Node
import org.w3c.dom.NodeList
import javax.xml.xpath.XPathConstants
import javax.xml.xpath.XPathFactory

internal class XmlDomDocument(val xml: Document) : XmlDomElement(xml), ProxyObject {
  /**
   * The map is built once per instance, so documentElement is wrapped when the object is
   * constructed, not on each access.
   */
  private val implementation: Map<String, Proxy> = mapOf(
    "querySelector" to ProxyExecutable { null },
    "documentElement" to XmlDomElement(xml.documentElement),
    "createElement" to ProxyExecutable { arguments ->
      XmlDomElement(xml.createElement(arguments.first().asString()))
    },
    "getElementById" to ProxyExecutable { arguments ->
      val xpath = XPathFactory.newInstance().newXPath()
      // NODE yields the first match in document order, or null, which the guest receives when no
      // element carries that id.
      xpath.evaluate("//*[@id='${arguments.first().asString()}']", xml, XPathConstants.NODE)
        ?.let { item -> XmlDomElement(item as Node) }
    },
    "getElementsByName" to ProxyExecutable { arguments ->
      val xpath = XPathFactory.newInstance().newXPath()
      // NODESET yields a NodeList, which is empty rather than null when nothing matches.
      xpath.evaluate("//*[@name='${arguments.first().asString()}']", xml, XPathConstants.NODESET)
        ?.let { nodes -> XmlDomList(nodes as NodeList) }
    },
    "getElementsByClassName" to ProxyExecutable { arguments ->
      val xpath = XPathFactory.newInstance().newXPath()
      xpath.evaluate("//*[@class='${arguments.first().asString()}']", xml, XPathConstants.NODESET)
        ?.let { nodes -> XmlDomList(nodes as NodeList) }
    },
    "getElementsByTagName" to ProxyExecutable { arguments ->
      val xpath = XPathFactory.newInstance().newXPath()
      // The argument becomes a path step; for example, "item" gives "//item", which matches item
      // elements at any depth.
      xpath.evaluate("//${arguments.first().asString()}", xml, XPathConstants.NODESET)
        ?.let { nodes -> XmlDomList(nodes as NodeList) }
    },
    "createAttribute" to ProxyExecutable { arguments ->
      XmlDomElement(xml.createAttribute(arguments.first().asString()))
    },
    "createCDATASection" to ProxyExecutable { arguments ->
      XmlDomElement(xml.createCDATASection(arguments.first().asString()))
    },
    "createTextNode" to ProxyExecutable { arguments ->
      XmlDomElement(xml.createTextNode(arguments.first().asString()))
    },
  )

  /**
   * Inherited element members such as nodeName or childNodes are not reachable here, because this
   * lookup replaces the parent's.
   */
  override fun getMember(key: String?): Any? {
    return implementation[key]
  }

  override fun getMemberKeys(): Any {
    error("Not supported")
  }

  override fun hasMember(key: String?): Boolean {
    return implementation.containsKey(key)
  }

  override fun putMember(key: String?, value: Value?) {
    error("Not supported")
  }
}

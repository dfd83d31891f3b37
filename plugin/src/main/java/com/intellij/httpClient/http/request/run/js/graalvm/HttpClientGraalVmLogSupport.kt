/*
 * Acts as a function that guest JavaScript can call to print console output, sending each argument
 * to one of two string consumers according to its format tag. The first call argument is read as
 * an array of [value, format] pairs. Values tagged xml-list and xml are serialized through a
 * single JAXP Transformer created for that call, json goes to jsonConsumer, text goes to
 * textConsumer, and any other tag throws.
 */
package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomElement
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomList
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.w3c.dom.Node
import java.io.StringWriter
import javax.xml.transform.OutputKeys
import javax.xml.transform.Transformer
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

class HttpClientGraalVmLogSupport(
  private val textConsumer: (String) -> Unit,
  private val jsonConsumer: (String) -> Unit,
) : ProxyExecutable {

  override fun execute(vararg arguments: Value) {
    // A call with no arguments prints nothing.
    val consoleArguments = arguments.firstOrNull() ?: return
    // Each console argument is a [value, format] pair
    val printables = (0 until consoleArguments.arraySize.toInt()).map { index ->
      val element = consoleArguments.getArrayElement(index.toLong())
      element.getArrayElement(0) to element.getArrayElement(1).asString()
    }

    // Newlines separate the values if any string value spans lines. For "a" and "b\nc" the output
    // is "a\n" then "b\nc\n"; for "a" and "b" it is "a " then "b\n".
    val separator = if (printables.any { it.first != null && it.first.isString && it.first.asString().contains("\n") }) "\n" else " "
    // Omitting the XML declaration keeps each serialized node as bare markup.
    val transformer = TransformerFactory.newInstance().newTransformer().apply {
      setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes")
    }

    printables.forEachIndexed { index, (value, type) ->
      val separatorToUse = if (index == printables.lastIndex) "\n" else separator

      when (type) {
        "xml-list" -> {
          // Items are wrapped in braces and joined with the same separator, so an empty list
          // prints "{}".
          val nodeList = value.asProxyObject<XmlDomList>().nodeList
          val stringList = (0 until nodeList.length)
            .map { nodeList.item(it).let { item -> transformNodeToString(transformer, item) } }
            .joinToString(separator, prefix = "{", postfix = "}")
          textConsumer("$stringList$separatorToUse")
        }
        "xml" -> {
          val node = value.asProxyObject<XmlDomElement>().element
          textConsumer(transformNodeToString(transformer, node) + separatorToUse)
        }
        "json" -> jsonConsumer(value?.asString() + separatorToUse)
        "text" -> textConsumer(value?.asString() + separatorToUse)
        else -> throw IllegalStateException("Unsupported format: $type")
      }
    }
  }

  private fun transformNodeToString(transformer: Transformer, node: Node): String {
    val writer = StringWriter()
    transformer.transform(DOMSource(node), StreamResult(writer))
    return writer.toString()
  }
}

// Stand-in for the host IDE: the stored state of a project's PersistentStateComponent services, kept in
// DIR/.idea/workspace.xml as <component name="STATE NAME"> elements. A state object's public fields are
// stored: strings, booleans, numbers and string-to-string maps.
package host

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.nio.file.Files
import java.nio.file.Path
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

object StateStore {
  fun file(projectDir: Path): Path = projectDir.resolve(".idea").resolve("workspace.xml")

  /** Loads the stored state of [component], if it has a @State name and a stored entry. */
  fun load(projectDir: Path, component: Any) {
    val name = stateName(component) ?: return
    val file = file(projectDir)
    if (!Files.exists(file)) return
    val element = components(parse(file))[name] ?: return
    @Suppress("UNCHECKED_CAST")
    component as PersistentStateComponent<Any>
    val state = component.state ?: return
    for (field in fields(state)) {
      val child = childElements(element).firstOrNull { it.getAttribute("name") == field.name } ?: continue
      field.set(state, when {
        Map::class.java.isAssignableFrom(field.type) -> {
          val entries = childElements(child).associate { it.getAttribute("key") to it.getAttribute("value") }
          @Suppress("UNCHECKED_CAST")
          (field.get(state) as? MutableMap<String, String>)?.apply { clear(); putAll(entries) } ?: LinkedHashMap(entries)
        }
        field.type == Boolean::class.javaPrimitiveType || field.type == Boolean::class.javaObjectType -> child.getAttribute("value").toBoolean()
        field.type == Int::class.javaPrimitiveType || field.type == Int::class.javaObjectType -> child.getAttribute("value").toInt()
        else -> child.getAttribute("value")
      })
    }
    component.loadState(state)
  }

  /** Writes the states of [components] that have a @State name, keeping the other stored components. */
  fun save(projectDir: Path, components: Collection<Any>) {
    val states = components.mapNotNull { component -> stateName(component)?.let { it to (component as PersistentStateComponent<*>).state } }
      .filter { it.second != null }
    if (states.isEmpty()) return
    val file = file(projectDir)
    val document = if (Files.exists(file)) parse(file)
    else DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().also { it.appendChild(it.createElement("project")) }
    val root = document.documentElement
    val stored = components(document)
    for ((name, state) in states) {
      stored[name]?.let { root.removeChild(it) }
      val element = document.createElement("component").also { it.setAttribute("name", name) }
      for (field in fields(state!!)) {
        val value = field.get(state) ?: continue
        if (value is Map<*, *>) {
          val map = document.createElement("map").also { it.setAttribute("name", field.name) }
          value.forEach { (k, v) ->
            map.appendChild(document.createElement("entry").also { it.setAttribute("key", k.toString()); it.setAttribute("value", v.toString()) })
          }
          element.appendChild(map)
        }
        else {
          element.appendChild(document.createElement("option").also { it.setAttribute("name", field.name); it.setAttribute("value", value.toString()) })
        }
      }
      root.appendChild(element)
    }
    Files.createDirectories(file.parent)
    val transformer = TransformerFactory.newInstance().newTransformer()
    transformer.setOutputProperty(OutputKeys.INDENT, "yes")
    Files.newOutputStream(file).use { transformer.transform(DOMSource(document), StreamResult(it)) }
  }

  private fun stateName(component: Any): String? =
    if (component is PersistentStateComponent<*>) component.javaClass.getAnnotation(State::class.java)?.name else null

  private fun fields(state: Any): List<Field> =
    state.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }

  private fun parse(file: Path): Document =
    Files.newInputStream(file).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.also { stripBlanks(it.documentElement) }

  /** Drops the indentation text, so that writing the file again indents it afresh. */
  private fun stripBlanks(element: Element) {
    for (child in (0 until element.childNodes.length).map { element.childNodes.item(it) }) {
      if (child is Element) stripBlanks(child) else if (child.nodeValue.isNullOrBlank()) element.removeChild(child)
    }
  }

  private fun components(document: Document): MutableMap<String, Element> =
    childElements(document.documentElement).filter { it.tagName == "component" }.associateByTo(linkedMapOf()) { it.getAttribute("name") }

  private fun childElements(element: Element): List<Element> =
    (0 until element.childNodes.length).map { element.childNodes.item(it) }.filterIsInstance<Element>()
}

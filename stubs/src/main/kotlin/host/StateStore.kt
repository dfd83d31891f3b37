// Stand-in for the host IDE: the stored state of a project's PersistentStateComponent services, kept in
// DIR/.idea/workspace.xml as <component name="STATE NAME"> elements (the application's too). A state object's public
// fields and bean properties are stored: strings, booleans, numbers, enums, maps of them and lists of such objects.
package host

import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State
import org.w3c.dom.Document
import org.w3c.dom.Element
import java.beans.Introspector
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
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
    // When there is no file or no stored entry, this stub just returns and never calls the
    // component's noStateLoaded(), unlike the IDE, which calls it when it finds no stored state.
    if (!Files.exists(file)) return
    val element = components(parse(file))[name] ?: return
    @Suppress("UNCHECKED_CAST")
    component as PersistentStateComponent<Any>
    val state = component.state ?: return
    read(element, state)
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
      write(document, element, state!!)
      root.appendChild(element)
    }
    Files.createDirectories(file.parent)
    val transformer = TransformerFactory.newInstance().newTransformer()
    transformer.setOutputProperty(OutputKeys.INDENT, "yes")
    Files.newOutputStream(file).use { transformer.transform(DOMSource(document), StreamResult(it)) }
  }

  /** Sets the properties of [state] from [element]: values, maps and lists of objects. */
  private fun read(element: Element, state: Any) {
    for (property in properties(state)) {
      val child = childElements(element).firstOrNull { it.getAttribute("name") == property.name } ?: continue
      @Suppress("UNCHECKED_CAST")
      when {
        Map::class.java.isAssignableFrom(property.type) -> {
          val entries = childElements(child).associate { it.getAttribute("key") to convert(it.getAttribute("value"), property.typeArgument(1)) }
          val map = property.get(state) as? MutableMap<String, Any?>
          if (map != null) map.apply { clear(); putAll(entries) } else property.set?.invoke(state, LinkedHashMap(entries))
        }
        List::class.java.isAssignableFrom(property.type) -> {
          val itemClass = property.typeArgument(0) ?: continue
          val items = childElements(child).map { item -> itemClass.getDeclaredConstructor().newInstance().also { read(item, it) } }
          (property.get(state) as? MutableList<Any?>)?.apply { clear(); addAll(items) }
        }
        else -> property.set?.invoke(state, convert(child.getAttribute("value"), property.type))
      }
    }
  }

  /** Writes the properties of [state] into [element]. */
  private fun write(document: Document, element: Element, state: Any) {
    for (property in properties(state)) {
      val value = property.get(state) ?: continue
      when (value) {
        is Map<*, *> -> element.appendChild(document.createElement("map").also { map ->
          map.setAttribute("name", property.name)
          value.forEach { (k, v) -> map.appendChild(document.createElement("entry").also { it.setAttribute("key", k.toString()); it.setAttribute("value", v.toString()) }) }
        })
        is List<*> -> element.appendChild(document.createElement("list").also { list ->
          list.setAttribute("name", property.name)
          value.filterNotNull().forEach { item -> list.appendChild(document.createElement("item").also { write(document, it, item) }) }
        })
        else -> element.appendChild(document.createElement("option").also { it.setAttribute("name", property.name); it.setAttribute("value", value.toString()) })
      }
    }
  }

  private fun stateName(component: Any): String? =
    if (component is PersistentStateComponent<*>) component.javaClass.getAnnotation(State::class.java)?.name else null

  /** A stored part of a state object: a public field, or a bean property with a setter (a map or list needs only a getter). */
  private class Property(val name: String, val type: Class<*>, val genericType: Type, val get: (Any) -> Any?, val set: ((Any, Any?) -> Unit)?) {
    fun typeArgument(index: Int): Class<*>? = (genericType as? ParameterizedType)?.actualTypeArguments?.getOrNull(index) as? Class<*>
  }

  private fun properties(state: Any): List<Property> {
    val fields = state.javaClass.fields.filter { !Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) }
    val beans = Introspector.getBeanInfo(state.javaClass, Any::class.java).propertyDescriptors.filter { descriptor ->
      descriptor.readMethod != null &&
      (descriptor.writeMethod != null || Map::class.java.isAssignableFrom(descriptor.propertyType) || List::class.java.isAssignableFrom(descriptor.propertyType)) &&
      fields.none { it.name == descriptor.name }
    }
    return fields.map { field -> Property(field.name, field.type, field.genericType, field::get, field::set) } +
           beans.map { bean ->
             Property(bean.name, bean.propertyType, bean.readMethod.genericReturnType, { bean.readMethod.invoke(it) },
                      bean.writeMethod?.let { setter -> { target: Any, value: Any? -> setter.invoke(target, value); Unit } })
           }
  }

  @Suppress("UNCHECKED_CAST")
  private fun convert(text: String, type: Class<*>?): Any = when {
    type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> text.toBoolean()
    type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> text.toInt()
    type != null && type.isEnum -> java.lang.Enum.valueOf(type as Class<out Enum<*>>, text)
    else -> text
  }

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

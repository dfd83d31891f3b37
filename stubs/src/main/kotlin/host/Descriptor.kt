// Stand-in for the host IDE: reads the plug-in's descriptor (META-INF/plugin.xml on the class path)
// and hands out its services and extensions.
package host

import org.w3c.dom.Element
import java.util.concurrent.ConcurrentHashMap
import javax.xml.parsers.DocumentBuilderFactory

/** One `<extension>` element of the descriptor: its attributes (and text-only child elements), its instance made on first use. */
class ExtensionBean(val name: String, val attributes: Map<String, String>) {
  val implementationClassName: String?
    get() = attributes["implementationClass"] ?: attributes["implementation"] ?: attributes["instance"]
      ?: attributes["serviceImplementation"] ?: attributes["className"]

  val instance: Any by lazy {
    val cls = Descriptor.loadClass(implementationClassName ?: error("no implementation for $name"))
    attributes["fieldName"]?.let { return@lazy cls.getField(it).get(null) }
    Descriptor.instantiate(cls, null)
  }
}

object Descriptor {
  private val beans: Map<String, List<ExtensionBean>> by lazy { load() }
  private val applicationServices = ConcurrentHashMap<Class<*>, Any>()
  private val added = ConcurrentHashMap<String, List<Any>>()

  fun beans(extensionPoint: String): List<ExtensionBean> = beans[extensionPoint].orEmpty()

  @Suppress("UNCHECKED_CAST")
  fun <T> extensions(extensionPoint: String): List<T> = (beans(extensionPoint).map { it.instance } + added[extensionPoint].orEmpty()).map { it as T }

  /** Adds [extension] on [extensionPoint] after the plug-in's own, as another installed plug-in's descriptor would. */
  fun addExtension(extensionPoint: String, extension: Any) {
    added.merge(extensionPoint, listOf(extension)) { old, new -> old + new }
  }

  fun loadClass(name: String): Class<*> = Class.forName(name, true, Thread.currentThread().contextClassLoader ?: javaClass.classLoader)

  /** Implementation class registered for [serviceClass] under `applicationService`/`projectService`, else the class itself. */
  fun serviceImplementation(serviceClass: Class<*>, kind: String): Class<*> {
    val bean = beans(kind).firstOrNull {
      (it.attributes["serviceInterface"] ?: it.attributes["serviceImplementation"]) == serviceClass.name
    }
    return bean?.let { loadClass(it.attributes["serviceImplementation"]!!) } ?: serviceClass
  }

  /** Creates an extension or service with its no-argument constructor, or one taking the project. */
  fun instantiate(cls: Class<*>, project: HostProject?): Any {
    cls.declaredFields.firstOrNull { it.name == "INSTANCE" && it.type == cls }?.let { return it.get(null) }
    val constructors = cls.declaredConstructors.sortedByDescending { it.parameterCount }
    for (constructor in constructors) {
      val args = constructor.parameterTypes.map { type ->
        when {
          project != null && type.isAssignableFrom(HostProject::class.java) -> project
          type.name == "kotlinx.coroutines.CoroutineScope" -> HostApplication.coroutineScope
          else -> null
        }
      }
      if (args.all { it != null }) {
        constructor.isAccessible = true
        return constructor.newInstance(*args.toTypedArray())
      }
    }
    error("cannot create $cls")
  }

  /** The application service of [serviceClass]; null for an interface or abstract class that nothing implements. */
  @Suppress("UNCHECKED_CAST")
  fun <T> applicationService(serviceClass: Class<T>): T? {
    val implementation = serviceImplementation(serviceClass, "com.intellij.applicationService")
    if (implementation.isInterface || java.lang.reflect.Modifier.isAbstract(implementation.modifiers)) return null
    return applicationServices.getOrPut(serviceClass) {
      instantiate(implementation, null).also { service -> HostProject.current?.let { StateStore.load(it.baseDir, service) } }
    } as T
  }

  /** The application services made so far. */
  val createdApplicationServices: Collection<Any>
    get() = applicationServices.values

  /** `<action id class text>` and `<group id class text>` elements, by id. */
  private val actions: Map<String, Element> by lazy {
    val document = descriptor()
    listOf("action", "group").flatMap { tag ->
      val elements = document.documentElement.getElementsByTagName(tag)
      (0 until elements.length).map { elements.item(it) as Element }
    }.associateBy { it.getAttribute("id") }
  }

  private val actionInstances = ConcurrentHashMap<String, Any>()

  /**
   * The action or group registered as [id], made on first use with the element's `text` unless it has its own; a group
   * without a class is a DefaultActionGroup of the actions inside it.
   */
  fun action(id: String): com.intellij.openapi.actionSystem.AnAction? {
    val element = actions[id] ?: return null
    return actionInstances.getOrPut(id) {
      val action = if (element.hasAttribute("class")) instantiate(loadClass(element.getAttribute("class")), null) as com.intellij.openapi.actionSystem.AnAction
      else com.intellij.openapi.actionSystem.DefaultActionGroup()
      if (action.templatePresentation.text == null && element.hasAttribute("text")) action.templatePresentation.text = element.getAttribute("text")
      if (element.getAttribute("popup") == "true") action.templatePresentation.isPopupGroup = true
      if (action is com.intellij.openapi.actionSystem.DefaultActionGroup) {
        var child = element.firstChild
        while (child != null) {
          if (child is Element && child.hasAttribute("id")) action.add(action(child.getAttribute("id")))
          child = child.nextSibling
        }
      }
      action
    } as com.intellij.openapi.actionSystem.AnAction
  }

  private fun descriptor() = (Thread.currentThread().contextClassLoader.getResource("META-INF/plugin.xml")
    ?: error("META-INF/plugin.xml is not on the class path")).openStream()
    .use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }

  private fun load(): Map<String, List<ExtensionBean>> {
    val document = descriptor()
    val result = linkedMapOf<String, MutableList<ExtensionBean>>()
    val extensionsElements = document.documentElement.getElementsByTagName("extensions")
    for (i in 0 until extensionsElements.length) {
      val extensions = extensionsElements.item(i) as Element
      val namespace = extensions.getAttribute("defaultExtensionNs")
      var child = extensions.firstChild
      while (child != null) {
        if (child is Element) {
          val attributes = linkedMapOf<String, String>()
          for (a in 0 until child.attributes.length) {
            val attribute = child.attributes.item(a)
            attributes[attribute.nodeName] = attribute.nodeValue
          }
          // Child elements holding only text (`<className>…</className>`) are read like attributes.
          var property = child.firstChild
          while (property != null) {
            if (property is Element && property.getElementsByTagName("*").length == 0) attributes[property.tagName] = property.textContent.trim()
            property = property.nextSibling
          }
          val name = "$namespace.${child.tagName}"
          result.getOrPut(name) { mutableListOf() } += ExtensionBean(name, attributes)
        }
        child = child.nextSibling
      }
    }
    return result
  }
}

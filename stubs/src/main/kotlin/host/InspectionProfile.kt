// Stand-in for the host IDE: the project's inspection profile. It holds the project's instance of each local
// inspection and keeps the values of their options (the ids each one's options pane binds, read and written through
// its option controller) in DIR/.idea/workspace.xml (see StateStore); a list option is kept as one value per item.
package host

import com.intellij.codeInspection.LocalInspectionTool
import com.intellij.openapi.components.PersistentStateComponent
import com.intellij.openapi.components.State

@State(name = "InspectionProfile")
class InspectionProfile : PersistentStateComponent<InspectionProfile.Options> {
  class Value {
    @JvmField var tool = ""
    @JvmField var option = ""
    @JvmField var value = ""
  }

  class Options {
    @JvmField var values: MutableList<Value> = mutableListOf()
  }

  private val tools = linkedMapOf<String, LocalInspectionTool>()
  private var stored = Options()

  /** The project's instance of the inspection that [bean] registers, with its stored options set. */
  @Synchronized
  fun tool(bean: ExtensionBean): LocalInspectionTool {
    val name = bean.attributes["shortName"] ?: bean.implementationClassName!!
    return tools.getOrPut(name) {
      val tool = Descriptor.instantiate(Descriptor.loadClass(bean.implementationClassName!!), null) as LocalInspectionTool
      val controller = tool.optionController
      for ((option, values) in stored.values.filter { it.tool == name }.groupBy { it.option }) {
        controller.setOption(option, when (controller.getOption(option)) {
          is Collection<*> -> values.mapTo(ArrayList()) { it.value }
          is Boolean -> values[0].value.toBoolean()
          else -> values[0].value
        })
      }
      tool
    }
  }

  @Synchronized
  override fun getState(): Options = Options().also { state ->
    state.values += stored.values.filter { it.tool !in tools }
    for ((name, tool) in tools) {
      val controller = tool.optionController
      for (option in tool.optionsPane.allBindIds()) {
        val value = controller.getOption(option)
        for (item in if (value is Collection<*>) value else listOf(value)) {
          state.values += Value().also { it.tool = name; it.option = option; it.value = item.toString() }
        }
      }
    }
  }

  @Synchronized
  override fun loadState(state: Options) {
    stored = state
  }
}

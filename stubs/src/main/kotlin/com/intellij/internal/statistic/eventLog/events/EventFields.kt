// Stand-in for the host IDE API: the fields and events of usage statistics. `log` prints the event with its
// values to standard output (`[event] GROUP EVENT {field=value, …}`), as the stand-in's event log.
package com.intellij.internal.statistic.eventLog.events

import com.intellij.internal.statistic.eventLog.EventLogGroup
import com.intellij.internal.statistic.eventLog.validator.rules.impl.CustomValidationRule
import com.intellij.openapi.project.Project

/** A field of an event; [format] gives the value that is logged (an enum field may log, say, its lower-cased name). */
open class EventField<T>(val name: String, private val format: (T) -> Any? = { it }) {
  @Suppress("UNCHECKED_CAST")
  internal fun formatted(value: Any?): Any? = format(value as T)
}

object EventFields {
  @JvmStatic
  fun StringValidatedByCustomRule(name: String, customRuleClass: Class<out CustomValidationRule>): EventField<String> = EventField(name)

  @JvmStatic
  fun Boolean(name: String): EventField<Boolean> = EventField(name)

  /** A string field whose values are expected among [allowedValues]. */
  @JvmStatic
  fun String(name: String, allowedValues: List<String>): EventField<String> = EventField(name)

  inline fun <reified T : Enum<*>> Enum(name: String, noinline transform: (T) -> String = { it.name }): EventField<T> = EventField(name, transform)

  @JvmStatic
  fun Int(name: String): EventField<Int> = EventField(name)
}

abstract class BaseEventId(val group: EventLogGroup, val eventId: String) {
  protected fun print(values: List<Pair<EventField<*>, Any?>>) {
    val data = if (values.isEmpty()) "" else values.joinToString(", ", " {", "}") { (field, value) -> "${field.name}=${field.formatted(value)}" }
    println("[event] ${group.id} $eventId$data")
  }
}

class EventId(group: EventLogGroup, eventId: String) : BaseEventId(group, eventId) {
  fun log(project: Project?) = print(emptyList())
}

class EventId1<T>(group: EventLogGroup, eventId: String, private val field1: EventField<T>) : BaseEventId(group, eventId) {
  fun log(project: Project?, value1: T) = print(listOf(field1 to value1))

  fun log(value1: T) = log(null, value1)
}

class EventId2<T1, T2>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>,
                       private val field2: EventField<T2>) : BaseEventId(group, eventId) {
  fun log(project: Project?, value1: T1, value2: T2) = print(listOf(field1 to value1, field2 to value2))

  fun log(value1: T1, value2: T2) = log(null, value1, value2)
}

class EventId3<T1, T2, T3>(group: EventLogGroup, eventId: String, private val field1: EventField<T1>,
                           private val field2: EventField<T2>, private val field3: EventField<T3>) : BaseEventId(group, eventId) {
  fun log(project: Project?, value1: T1, value2: T2, value3: T3) = print(listOf(field1 to value1, field2 to value2, field3 to value3))
}

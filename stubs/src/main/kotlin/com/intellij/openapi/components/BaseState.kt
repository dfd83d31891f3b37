// Stand-in for the host IDE API: the base of a state object whose properties are made by delegates: a string, an enum,
// a list and a map.
package com.intellij.openapi.components

import kotlin.properties.ReadOnlyProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class BaseState {
  /** A property holding a mutable map, empty at first. */
  protected fun <K : Any, V : Any> map(): ReadOnlyProperty<BaseState, MutableMap<K, V>> {
    val map = LinkedHashMap<K, V>()
    return ReadOnlyProperty { _, _ -> map }
  }

  /** A property holding a mutable list, empty at first. */
  protected fun <T : Any> list(): ReadOnlyProperty<BaseState, MutableList<T>> {
    val list = ArrayList<T>()
    return ReadOnlyProperty { _, _ -> list }
  }

  protected fun string(defaultValue: String? = null): ReadWriteProperty<BaseState, String?> = value(defaultValue)

  protected fun <T : Enum<*>> enum(defaultValue: T): ReadWriteProperty<BaseState, T> = value(defaultValue)

  private fun <T> value(initial: T): ReadWriteProperty<BaseState, T> = object : ReadWriteProperty<BaseState, T> {
    private var value = initial

    override fun getValue(thisRef: BaseState, property: KProperty<*>): T = value

    override fun setValue(thisRef: BaseState, property: KProperty<*>, value: T) {
      this.value = value
    }
  }
}

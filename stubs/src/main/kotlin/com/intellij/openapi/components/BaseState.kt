// Stand-in for the host IDE API: the base of a state object whose properties are made by delegates; the stand-in
// has the map delegate only.
package com.intellij.openapi.components

import kotlin.properties.ReadOnlyProperty

abstract class BaseState {
  /** A property holding a mutable map, empty at first. */
  protected fun <K : Any, V : Any> map(): ReadOnlyProperty<BaseState, MutableMap<K, V>> {
    val map = LinkedHashMap<K, V>()
    return ReadOnlyProperty { _, _ -> map }
  }
}

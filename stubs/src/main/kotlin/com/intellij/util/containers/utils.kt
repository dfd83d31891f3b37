// Stand-in for the host IDE API: collection helpers for Kotlin callers.
package com.intellij.util.containers

fun <T : Any> MutableCollection<T>.addIfNotNull(element: T?) {
  if (element != null) add(element)
}

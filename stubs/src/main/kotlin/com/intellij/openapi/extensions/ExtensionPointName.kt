// Stand-in for the host IDE API: a named extension point whose extensions come from the plug-in's
// descriptor (see host.Descriptor).
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import host.Descriptor
import java.util.stream.Stream

class ExtensionPointName<T : Any>(val name: String) {
  val extensionList: List<T>
    get() = Descriptor.extensions(name)

  fun extensions(): Stream<T> = extensionList.stream()

  /** Extensions never change while the launcher runs, so listeners are never called. */
  fun addChangeListener(listener: Runnable, parentDisposable: Disposable?) {
  }

  companion object {
    @JvmStatic
    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

// Stand-in for the host IDE API: something that releases its resources when disposed.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}

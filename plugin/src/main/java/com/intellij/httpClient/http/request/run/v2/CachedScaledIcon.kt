/*
 * Supplies an icon through property delegation, rescaling it only when the scale or the parent
 * container changes and otherwise returning a cached copy. Scale and parent are read through
 * lambdas on every access. The constructor records their first values and builds the first scaled
 * icon.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.util.IconUtil

import java.awt.Container

import javax.swing.Icon

import kotlin.math.abs
import kotlin.reflect.KProperty

/**
 * Delegate that will cache and rescale an icon when it actually needs scaling, like when the icon's ancestor has been rebound
 */
internal class CachedScaledIcon(private val icon: Icon, private val scale: () -> Float, private val parent: () -> Container) {
  private var prevParent: Container? = parent.invoke()
  private var prevScale: Float = scale.invoke()

  private var cached: Icon = getScaledIcon()

  /**
   * Scales by 80% of the supplied scale: a scale of 1.5 gives a factor of 1.2.
   */
  private fun getScaledIcon(): Icon =
    IconUtil.scale(icon, parent.invoke(), scale.invoke() * 0.8f)

  fun getValue(): Icon {
    var shouldUpdate = false

    val newScale = scale.invoke()
    // Changes of 0.01 or less are ignored, so going from 1.0 to 1.005 keeps the cached icon.
    if (abs(newScale - prevScale) > 0.01) {
      prevScale = newScale
      shouldUpdate = true
    }

    val newParent = parent.invoke()
    // A different parent container, for example after the component is moved, forces a rebuild
    // even when the scale is unchanged.
    if (newParent != prevParent) {
      prevParent = newParent
      shouldUpdate = true
    }

    if (shouldUpdate) {
      cached = getScaledIcon()
    }

    return cached
  }

  operator fun getValue(thisRef: Any?, property: KProperty<*>): Icon {
    return getValue()
  }
}

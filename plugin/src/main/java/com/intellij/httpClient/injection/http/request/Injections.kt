/*
 * Runs the builder between startInjecting and doneInjecting, calling doneInjecting even when the
 * builder throws.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar

internal inline fun MultiHostRegistrar.inject(language: Language, injectionBuilder: (MultiHostRegistrar) -> Unit) {
  with(startInjecting(language)) {
    try {
      injectionBuilder(this)
    } finally {
      doneInjecting()
    }
  }
}

package com.intellij.httpClient.execution

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.HttpClientExecutorBundle"

/**
 * The texts of the request executor: run errors and handler failures. Parameters fill `{0}`, `{1}`, … as in [MessageFormat].
 */
object HttpClientExecutorBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)
}

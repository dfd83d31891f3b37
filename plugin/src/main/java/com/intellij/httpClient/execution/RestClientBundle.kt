package com.intellij.httpClient.execution

import org.jetbrains.annotations.Nls
import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle
import java.util.function.Supplier

private const val BUNDLE = "messages.RestClientBundle"

/**
 * The plug-in's user-visible texts. Parameters fill `{0}`, `{1}`, … as in [MessageFormat].
 */
object RestClientBundle {
  private val bundle: ResourceBundle by lazy { ResourceBundle.getBundle(BUNDLE) }

  @JvmStatic
  @Nls
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): String =
    MessageFormat.format(bundle.getString(key), *params)

  /** The message, made when it is read. */
  @JvmStatic
  fun messagePointer(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any?): Supplier<@Nls String> = Supplier { message(key, *params) }
}

/*
 * Formats localized strings from this resource bundle, filling MessageFormat placeholders with
 * params.
 */
package com.intellij.httpClient.http.request

import org.jetbrains.annotations.PropertyKey
import java.text.MessageFormat
import java.util.ResourceBundle

private const val BUNDLE = "messages.HttpRequestLangBundle"

object HttpRequestLangBundle {
  /**
   * A key missing from the bundle throws MissingResourceException.
   */
  @JvmStatic
  fun message(@PropertyKey(resourceBundle = BUNDLE) key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle(BUNDLE).getString(key), *params)
}

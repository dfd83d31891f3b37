@file:JvmName("HttpClientPostmanConverterPromoterKt")

package com.intellij.httpClient.http.request.notification

import com.intellij.openapi.util.registry.Registry

internal const val CONVERTER_PROMOTION = "http.client.postman.converter.promotion.hidden"

/**
 * An empty value turns off the plugin promotion.
 */
internal fun getPluginIdFromRegistry(): String {
  return Registry.stringValue("http.client.promoted.plugin.id")
}

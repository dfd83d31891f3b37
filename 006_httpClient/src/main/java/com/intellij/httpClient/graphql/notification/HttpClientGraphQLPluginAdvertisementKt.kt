@file:JvmName("HttpClientGraphQLPluginAdvertisementKt")

package com.intellij.httpClient.graphql.notification

import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.util.registry.Registry

internal const val GRAPH_QL_PLUGIN_ID = "com.intellij.lang.jsgraphql"

internal fun getPromoteGraphQLPlugin(): Boolean {
  // Registry flag that turns the whole promotion on or off.
  return Registry.`is`("http.client.promote.jsgraphql.plugin")
}

private const val IGNORE_NOTIFICATION = "http.client.graphql.plugin.promote.do.not.show.again"

internal fun getDoNotShowAgain(): Boolean {
  // Reads false until the user chooses "do not show again".
  return PropertiesComponent.getInstance().getBoolean(IGNORE_NOTIFICATION)
}

internal fun setDoNotShowAgain(value: Boolean) {
  PropertiesComponent.getInstance().setValue(IGNORE_NOTIFICATION, value)
}

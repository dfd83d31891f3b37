/*
 * A result is either one data map or a flow of maps.
 */
package com.intellij.httpClient.examples.server

import kotlinx.coroutines.flow.Flow

internal sealed interface GraphQLResponse {
  data class Single(val data: Map<String, Any?>?) : GraphQLResponse
  data class SubscriptionStream(val stream: Flow<Map<String, Any?>>) : GraphQLResponse
}

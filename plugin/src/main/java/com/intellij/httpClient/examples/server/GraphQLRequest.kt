/*
 * Carries query text with optional variable values, all as strings.
 */
package com.intellij.httpClient.examples.server

internal data class GraphQLRequest(val query: String, val variables: Map<String, String>?)

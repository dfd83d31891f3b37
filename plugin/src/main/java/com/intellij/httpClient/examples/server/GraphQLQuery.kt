/*
 * Parsed operation: kind, optional name, declared parameters and single root call.
 */
package com.intellij.httpClient.examples.server

internal data class GraphQLQuery(
  val operation: Operation,
  val name: String?,
  val params: Map<String, String>,
  val call: GraphQLCall
) {
  enum class Operation {
    QUERY, MUTATION, SUBSCRIPTION
  }
}

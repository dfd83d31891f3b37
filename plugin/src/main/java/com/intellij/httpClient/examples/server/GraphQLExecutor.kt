/*
 * Resolves a query to a function first by operation and then by call name, and returns null if
 * either lookup fails; otherwise it calls that function with the query's parameters, body and
 * variables.
 */
package com.intellij.httpClient.examples.server

import com.intellij.httpClient.examples.server.GraphQLQuery.Operation

internal class GraphQLExecutor(private val operations: Map<Operation, Map<String, GraphQLFunction>>) {
  fun execute(query: GraphQLQuery, variables: Map<String, String>?): GraphQLResponse? {
    val functions = operations[query.operation] ?: return null
    val function = functions[query.call.name] ?: return null
    return function.call(query.call.parameters, query.call.body, variables)
  }
}

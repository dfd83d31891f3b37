/*
 * Ordered field selection; a pair's body is null when it has no subfields.
 */
package com.intellij.httpClient.examples.server

data class GraphQLBody(val fields: List<Pair<String, GraphQLBody?>>)

/*
 * One named call with its string arguments and optional field selection.
 */
package com.intellij.httpClient.examples.server

data class GraphQLCall(val name: String, val parameters: Map<String, String>, val body: GraphQLBody?)

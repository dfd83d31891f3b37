package com.intellij.httpClient.examples.server

/**
 * One GraphQL field the examples server answers: [params] are the call's raw argument texts (resolved with
 * [getValue] against [variables]), [body] its selection. Null when the call or the selection is not valid.
 */
internal interface GraphQLFunction {
  fun call(params: Map<String, String>, body: GraphQLBody?, variables: Map<String, String>?): GraphQLResponse?
}

/*
 * Answers the newComment mutation by resolving both arguments, as literals or variables, into a
 * comment shaped by the requested selection. A missing argument, an absent selection or an
 * unsupported field yields null instead of a response.
 */
package com.intellij.httpClient.examples.server

internal object NewCommentFunction : GraphQLFunction {

  override fun call(params: Map<String, String>,
                    body: GraphQLBody?,
                    variables: Map<String, String>?
  ): GraphQLResponse? {
    val userName = params["userName"] ?: return null
    val text = params["text"] ?: return null
    if (body == null) return null

    val userNameValue = getValue(userName, variables) ?: return null
    val textValue = getValue(text, variables) ?: return null
    val result = createComment(body, textValue, userNameValue) ?: return null
    return GraphQLResponse.Single(mutableMapOf("newComment" to result))
  }

}

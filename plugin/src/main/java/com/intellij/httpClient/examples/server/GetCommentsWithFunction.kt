/*
 * Answers a "getCommentsWith" query with five canned comment texts that embed the resolved "text"
 * argument, each shaped by createComment using the request's selection body. A missing body or any
 * comment that createComment cannot build makes the whole call return null.
 */
package com.intellij.httpClient.examples.server

import kotlin.random.Random

internal object GetCommentsWithFunction : GraphQLFunction {
  override fun call(
    params: Map<String, String>,
    body: GraphQLBody?,
    variables: Map<String, String>?
  ): GraphQLResponse? {
    // A missing "text" parameter, or a value getValue cannot resolve, makes the whole call return
    // null.
    val textParamValue = getValue(params["text"] ?: return null, variables) ?: return null

    if (body == null) return null

    // The return null inside map exits call, not just the lambda. Each comment gets its own random
    // author number from 100000 up to 99999999, since nextLong excludes its upper bound.
    return GraphQLResponse.Single(
      mutableMapOf(
        "getCommentsWith" to exampleComments(textParamValue).map { comment ->
          createComment(body, comment, "User#${Random.nextLong(100000, 100000000)}") ?: return null
        }
      ))
  }

  private fun exampleComments(textParamValue: String) =
    listOf(
      "One philosopher said \"$textParamValue...\"",
      "Sometimes I think about \"$textParamValue\":/",
      "BREAKING NEWS: Government speaker said \"...$textParamValue...\"",
      "...give me strength and answer for $textParamValue...",
      "Cats pictures, funny videos and $textParamValue: top things which are searched on our website.",
    )

}

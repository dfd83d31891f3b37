/*
 * Answers a getUser call by putting each requested field of the body into a result map under
 * getUser. A missing parameter or body, an unknown field or a wrong sub-selection returns null
 * instead.
 */
package com.intellij.httpClient.examples.server

internal object GetUserFunction : GraphQLFunction {
  override fun call(
    params: Map<String, String>,
    body: GraphQLBody?,
    variables: Map<String, String>?
  ): GraphQLResponse? {
    val userNameParamValue = params["userName"] ?: return null
    if (body == null) return null
    val userName = getValue(userNameParamValue, variables) ?: return null

    val result = mutableMapOf<String, Any>()
    body.fields.forEach { (key, value) ->
      when (key) {
        "name" -> {
          // name is a scalar, so any sub-selection under it rejects the call.
          if (value != null) return null
          result["name"] = userName
        }
        "comments" -> {
          if (value == null) return null
          result["comments"] = exampleComments(userName).map {
            // A null from createComment returns null from call itself, not just from this lambda.
            createComment(value, it, userName) ?: return null
          }
        }
        else -> {
          return null
        }
      }
    }

    return GraphQLResponse.Single(
      mutableMapOf(
        "getUser" to result
      ))
  }

  private fun exampleComments(userName: String) =
    listOf(
      "Hello, I'm $userName!",
      "My name is $userName!",
      "$userName is cool name!",
    )
}

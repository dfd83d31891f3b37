/*
 * Serves the newComments subscription as an endless flow that emits one generated comment, shaped
 * by the requested selection, each second.
 */
package com.intellij.httpClient.examples.server

import kotlin.random.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow

internal object NewCommentsFunction : GraphQLFunction {

  override fun call(params: Map<String, String>,
                    body: GraphQLBody?,
                    variables: Map<String, String>?
  ): GraphQLResponse? {
    if (body == null) return null
    // A selection that no comment answers is rejected now, not once the stream has started.
    if (createComment(body, "", "") == null) return null

    return GraphQLResponse.SubscriptionStream(
      flow {
        var commentN = 1
        while (true) {
          // The wait comes before each emission, and the loop stops only when the collector
          // cancels the flow, since delay is cancellable.
          delay(1000)
          // The number is drawn from 10000 inclusive to 1000000 exclusive.
          val userName = "User#${Random.nextLong(10000, 1000000)}"
          val commentText = "I wrote a new comment $commentN!"
          commentN++
          emit(createComment(body, commentText, userName)!!)
        }
      }
    )
  }

}

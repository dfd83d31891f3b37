/*
 * Serves an example GraphQL endpoint on the IDE's built-in server. GET returns the schema text.
 * POST bodies are decoded from JSON, parsed into a query and run by an executor bound to the query
 * and mutation functions. Every failure gets a JSON error body, and process still returns true, so
 * the request counts as handled.
 */
package com.intellij.httpClient.examples.server

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import io.netty.channel.ChannelHandlerContext
import io.netty.handler.codec.http.FullHttpRequest
import io.netty.handler.codec.http.HttpMethod
import io.netty.handler.codec.http.HttpRequest
import io.netty.handler.codec.http.HttpResponseStatus
import io.netty.handler.codec.http.QueryStringDecoder

import java.util.EnumMap

import kotlin.text.Charsets

import org.jetbrains.ide.HttpRequestHandler
import org.jetbrains.io.Responses

internal class GraphQLClientHttpHandler : HttpRequestHandler() {
  private val executor: GraphQLExecutor
  private val gson = Gson()

  override fun isSupported(request: FullHttpRequest): Boolean {
    // Prefix match, so longer paths and query strings under this URI are also taken.
    return (request.method() == HttpMethod.POST || request.method() == HttpMethod.GET) &&
           request.uri().startsWith("/http-client/examples/graphql")
  }

  override fun isAccessible(request: HttpRequest): Boolean {
    // Besides the base check, requests are served only while the example server manager reports
    // one as scheduled.
    return super.isAccessible(request) &&
           HttpClientExampleServerManager.getInstance().isRequestScheduled()
  }

  override fun process(urlDecoder: QueryStringDecoder, request: FullHttpRequest, context: ChannelHandlerContext): Boolean {
    // GET request: return the GraphQL schema
    if (request.method() == HttpMethod.GET) {
      val response = Responses.response(
        """
type Query {
    getUser(userName: String): User
    getCommentsWith(text: String): [Comment]
}

type Mutation {
    newComment(userName: String, text: String): Comment
}

type Subscription {
    newComments : Comment
}

type User {
    name: String,
    comments: [Comment]
}

type Comment {
    text: String,
    by: String
}
"""
      )

      Responses.send(response, context.channel(), request, contentType("application/graphql"))
      return true
    }

    // 1st: parse & validate JSON request
    val content = request.content()
    // Reads all readable bytes as UTF-8, advancing the buffer's reader index.
    val requestBody = content.readCharSequence(content.readableBytes(), Charsets.UTF_8)
    val graphQLRequest = try {
      // Only syntax errors are caught here, and they are answered with 400.
      gson.fromJson(requestBody.toString(), GraphQLRequest::class.java)
    }
    catch (_: JsonSyntaxException) {
      val response = Responses.response("""{"error": "malformed JSON"}""").setStatus(HttpResponseStatus.BAD_REQUEST)
      Responses.send(response, context.channel(), request, contentType("application/json"))
      return true
    }

    // 2nd: parse & validate GraphQL query
    val query = parseQuery(graphQLRequest)
    if (query == null) {
      // No status is set here, unlike the malformed-JSON branch.
      val response = Responses.response("""{"error": "malformed GraphQL request"}""")
      Responses.send(response, context.channel(), request, contentType("application/json"))
      return true
    }

    // 3rd: executing GraphQL query with its variables
    val responseBody: GraphQLResponse = executor.execute(query, graphQLRequest.variables) ?:
          query.run {
            // A null from the executor gets the same malformed-request reply; this return leaves
            // process, not just run.
            val response = Responses.response("""{"error": "malformed GraphQL request"}""")
            Responses.send(response, context.channel(), request, contentType("application/json"))
            return true
          }
    // Only single responses are serialized; any other kind fails with IllegalStateException.
    check(responseBody is GraphQLResponse.Single) { "Cannot be here!!" }

    // 4th: output JSON response
    val response = Responses.response(gson.toJson(responseBody))
    Responses.send(response, context.channel(), request, contentType("application/json"))
    return true
  }

  init {
    // bind GraphQL queries and mutations to their functions
    val functionMap = EnumMap<GraphQLQuery.Operation, Map<String, GraphQLFunction>>(GraphQLQuery.Operation::class.java)
    functionMap[GraphQLQuery.Operation.QUERY] = mapOf(
      "getUser" to GetUserFunction,
      "getCommentsWith" to GetCommentsWithFunction,
    )
    functionMap[GraphQLQuery.Operation.MUTATION] = mapOf("newComment" to NewCommentFunction)
    // executor is a val without an initializer, so it must be assigned here before any request
    // arrives.
    executor = GraphQLExecutor(functionMap)
  }
}

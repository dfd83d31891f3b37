/*
 * Injects languages into the body of GRAPHQL requests by splitting the body text at the offset
 * where a JSON part begins. The tail is injected as JSON and the head as GraphQL. provideInjection
 * finds that split once, then opens and closes one injection per language on the same registrar,
 * JSON first. If no JSON part is found, the whole body is injected as GraphQL.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar

private val GRAPHQL_LANGUAGE_ID = "GraphQL"
private val GRAPHQL_LANGUAGE_CLASS = "com.intellij.lang.jsgraphql.GraphQLLanguage"

/**
 * <pre>
 *   GRAPHQL http://localhost/graphql
 *   Content-Type: bogusmimetype
 *
 *   query {
 *     user(slug: "123") {
 *       screenName
 *     }
 *   }
 *
 *   query articleById($id: ID = "360087439399") {
 *     article(serviceId: "0", id: $id) {
 *       first
 *       edges {
 *         node {
 *           title
 *           id
 *         }
 *         cursor
 *       }
 *       pageInfo {
 *         startCursor
 *         endCursor
 *       }
 *     }
 *   }
 *
 *   {
 *     "id" : 5
 *   }
 * </pre>
 */
class GraphQLBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest) = request.httpMethod == "GRAPHQL"

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    // Only the first message of the group is examined; if it is not a body, nothing is injected in
    // either language.
    val body = message.requestMessageList[0] as? HttpMessageBody ?: return
    val text = body.text
    val jsonStart = findJsonPartInGraphQLText(text)
    val variableSubstitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)
    if (jsonStart != null) {
      val jsonInjector = registrar.startInjecting(JsonLanguage.INSTANCE)
      HttpRequestBodyInjector.injectBody(jsonInjector, variableSubstitutor, body, text.substring(jsonStart), null, jsonStart)
      jsonInjector.doneInjecting()
    }
    val graphQLLanguage = getGraphQLLanguage()
    if (graphQLLanguage != null) {
      val graphQLInjector = registrar.startInjecting(graphQLLanguage)
      // For a body of `query {a}`, a newline, then `{"id":5}`, jsonStart is 10, so GraphQL gets
      // characters 0 to 9 and JSON starts at 10; the "\n" argument is passed only when such a
      // split exists.
      HttpRequestBodyInjector.injectBody(graphQLInjector, variableSubstitutor, body, if (jsonStart != null) text.substring(0, jsonStart) else text, if (jsonStart != null) "\n" else null, 0)
      graphQLInjector.doneInjecting()
    }
  }

  private fun getGraphQLLanguage(): Language? {
    val graphQLLanguage = Language.findLanguageByID(GRAPHQL_LANGUAGE_ID) ?: return null
    // A language found under the ID "GraphQL" is used only if its class name matches the expected
    // class; otherwise GraphQL injection is skipped and only the JSON part, if any, is injected.
    if (graphQLLanguage.javaClass.name != GRAPHQL_LANGUAGE_CLASS) return null
    return graphQLLanguage
  }
}

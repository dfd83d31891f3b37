/*
 * Injects GraphQL and JSON into the bodies of requests whose method is GRAPHQL. provideInjection
 * chooses a case from the shape of the message list, and each case injects through the inject
 * helper and HttpRequestBodyInjector.injectBody with the project default substitutor. A single
 * body is split at the offset from findJsonPartInGraphQLText into a leading GraphQL part and a
 * trailing JSON part. GraphQL is injected only when the registered GraphQL language has one exact
 * class.
 */
package com.intellij.httpClient.injection.http.request

import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpMessageBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.psi.HttpRequestMessagesGroup
import com.intellij.json.JsonLanguage
import com.intellij.lang.Language
import com.intellij.lang.injection.MultiHostRegistrar

internal class GraphQLBodyInjector : HttpClientCustomBodyInjector {
  override fun isApplicable(request: HttpRequest): Boolean {
    return request.httpMethod == "GRAPHQL"
  }

  override fun provideInjection(registrar: MultiHostRegistrar, message: HttpRequestMessagesGroup) {
    val substitutor = HttpRequestVariableSubstitutor.getDefault(message.project, message.containingFile)

    // More than one message with a body last means only that body is JSON variables. Exactly one
    // body means it gets split. An empty list, or a list whose last message is not a body, gets no
    // injection.
    if (message.requestMessageList.size > 1 && message.requestMessageList.last() is HttpMessageBody) {
      injectVariablesJson(message.requestMessageList.last() as HttpMessageBody, registrar, substitutor)
    } else if (message.requestMessageList.size == 1 && message.requestMessageList[0] is HttpMessageBody) {
      injectGraphQlAndVariablesJson(message.requestMessageList[0] as HttpMessageBody, registrar, substitutor)
    }
  }

  private fun injectVariablesJson(messageBody: HttpMessageBody, registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor) {
    val contentText = messageBody.text
    // A blank body skips injection, so no empty JSON fragment is registered.
    if (contentText.isNotBlank()) {
      registrar.inject(JsonLanguage.INSTANCE) {
        HttpRequestBodyInjector.injectBody(it, substitutor, messageBody, contentText, null, 0)
      }
    }
  }

  private fun injectGraphQlAndVariablesJson(messageBody: HttpMessageBody, registrar: MultiHostRegistrar, substitutor: HttpRequestVariableSubstitutor) {
    val text = messageBody.text
    // Null means no JSON part was found, and then the whole text is treated as GraphQL.
    val startPosInTextForJson: Int? = findJsonPartInGraphQLText(text)

    if (startPosInTextForJson != null) {
      registrar.inject(JsonLanguage.INSTANCE) {
        val substring = text.substring(startPosInTextForJson)
        // The last argument is where the injected text starts within the body: with JSON at 30 in
        // 50 characters, 20 characters are injected from offset 30.
        HttpRequestBodyInjector.injectBody(it, substitutor, messageBody, substring, null, startPosInTextForJson)
      }
    }

    getGraphQLLanguage()?.let { language ->
      registrar.inject(language) {
        // With JSON at 30, GraphQL gets characters 0 to 29, and without JSON it gets the whole
        // text.
        val graphQLContentText = if (startPosInTextForJson != null) text.substring(0, startPosInTextForJson) else text
        // A newline is passed only when a JSON part follows, otherwise null, as in the
        // variables-only case.
        HttpRequestBodyInjector.injectBody(it, substitutor, messageBody, graphQLContentText, if (startPosInTextForJson != null) "\n" else null, 0)
      }
    }
  }

  private fun getGraphQLLanguage(): Language? {
    // Both the ID lookup and the exact class-name check must pass; otherwise GraphQL injection is
    // skipped while the JSON part is still injected.
    val graphQlLanguage = Language.findLanguageByID("GraphQL") ?: return null
    return if (graphQlLanguage.javaClass.name == "com.intellij.lang.jsgraphql.GraphQLLanguage") graphQlLanguage else null
  }
}

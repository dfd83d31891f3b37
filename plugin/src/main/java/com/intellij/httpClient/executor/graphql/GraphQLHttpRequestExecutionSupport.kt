package com.intellij.httpClient.executor.graphql

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.impl.HttpRequestConverter
import com.intellij.httpClient.execution.impl.HttpRequestRunSupport
import com.intellij.httpClient.executor.graphql.request.findJsonPartInGraphQLText
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.psi.SmartPsiElementPointer

/**
 * Runs `GRAPHQL` requests over "http" or "https": the body's query and its trailing JSON variables are sent as a JSON
 * POST `{"query": …, "variables": …}`, and the answer is shown like any HTTP response.
 */
class GraphQLHttpRequestExecutionSupport : HttpRequestRunSupport() {
  override fun canProcess(requestContext: RequestContext): Boolean =
    !requestContext.debugMode && requestContext.method == METHOD && requestContext.scheme in supportedSchemes

  override val requestConverter: RequestConverter<RestClientRequest>
    get() = GraphQLHttpRequestConverter()

  override fun supportedMethods(): Collection<String> = listOf(METHOD)

  private class GraphQLHttpRequestConverter : HttpRequestConverter() {
    override fun psiToCommonRequest(requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
                                    substitutor: HttpRequestVariableSubstitutor): RestClientRequest {
      val request = super.psiToCommonRequest(requestPsiPointer, substitutor)
      val text = request.textToSend.orEmpty()
      // Variables that aren't JSON stay part of the query text, for the server to refuse.
      val jsonStart = findJsonPartInGraphQLText(text)
      val variables = jsonStart?.let { runCatching { JsonParser.parseString(text.substring(it)) }.getOrNull() }
      val body = JsonObject()
      body.addProperty("query", (if (variables != null) text.substring(0, jsonStart!!) else text).trim())
      variables?.let { body.add("variables", it) }
      request.httpMethod = "POST"
      request.textToSend = Gson().toJson(body)
      if (request.headers.none { it.key.equals("Content-Type", ignoreCase = true) }) {
        request.headers.add(RestClientRequest.KeyValuePair("Content-Type", "application/json"))
      }
      return request
    }
  }

  companion object {
    private const val METHOD: String = "GRAPHQL"
  }
}

/*
 * Parses a small subset of GraphQL text into a GraphQLQuery by hand. The tokenizer keeps
 * whitespace and punctuation as separate tokens. token() peeks at the current token and caches it
 * until next() discards it, so each step reads the current token and then advances. parseQuery
 * reads the operation keyword, an optional name and $-parameters, then parseCall reads one field
 * call, whose nested selections parseBody reads recursively. Any unexpected token makes the whole
 * parse return null.
 */
package com.intellij.httpClient.examples.server

import com.intellij.util.text.StringTokenizer

internal class GraphQLParser(text: String) {
  /**
   * Delimiters come back as tokens, e.g. "a(b:1)" yields a, (, b, :, 1, ).
   */
  private val tokens = StringTokenizer(text, " \t\n\r$:(){},\"", true)
  private var currentToken: String? = null

  private fun token(): String? {
    currentToken?.let { return it }
    return if (tokens.hasMoreTokens()) {
      tokens.nextToken().also { currentToken = it }
    }
    else {
      null
    }
  }

  private fun next() {
    currentToken = null
  }

  private fun skipSpaces() {
    while (token()?.isBlank() == true) {
      next()
    }
  }

  private fun nextNotSpace() {
    next()
    skipSpaces()
  }

  fun identifier(): String? {
    // Returns the current token, without advancing, only when every character is a letter or
    // digit.
    return token()?.takeIf { t -> t.all { it.isLetterOrDigit() } }
  }

  fun parseQuery(): GraphQLQuery? {
    val typedQueryToken = token() ?: return null
    val operation = when (typedQueryToken) {
      "query" -> GraphQLQuery.Operation.QUERY
      "subscription" -> GraphQLQuery.Operation.SUBSCRIPTION
      "mutation" -> GraphQLQuery.Operation.MUTATION
      else -> return null
    }
    nextNotSpace()
    var name: String? = null
    var params: Map<String, String> = emptyMap()
    // A name is read only if the token after the keyword is an identifier, and then a "("
    // parameter list is required, because parseParams returns null without it.
    if (identifier() != null) {
      name = identifier()
      nextNotSpace()
      params = parseParams(nameWithDollar = true) ?: return null
    }
    if (currentToken != "{") {
      return null
    }
    val call = parseCall() ?: return null
    return GraphQLQuery(
      operation = operation,
      name = name,
      params = params,
      call = call
    )
  }

  /**
   * Commas are optional, a repeated name keeps its last value, and input that ends before ")"
   * still returns what was collected.
   */
  private fun parseParams(nameWithDollar: Boolean, valueParser: () -> String? = { token() }): Map<String, String>? {
    if (token() != "(") return null
    nextNotSpace()
    val params = mutableMapOf<String, String>()
    while (token() != null && token() != ")") {
      if (nameWithDollar) {
        if (token() != "$") return null
        nextNotSpace()
      }
      val paramName = identifier() ?: return null
      nextNotSpace()
      if (token() != ":") return null
      nextNotSpace()
      val paramValue = valueParser() ?: return null
      params[paramName] = paramValue
      // The value parser leaves the value's last token current, so this steps past it.
      nextNotSpace()
      if (token() == ",") {
        nextNotSpace()
      }
    }
    if (token() == ")") nextNotSpace()
    return params
  }

  private fun parseCall(): GraphQLCall? {
    if (currentToken != "{") {
      return null
    }
    nextNotSpace()
    val name = identifier() ?: return null
    nextNotSpace()

    val params = if (token() == "(") {
      parseParams(nameWithDollar = false) {
        when (token()) {
          "\"" -> {
            // Uses next() rather than nextNotSpace() so spaces inside quotes are kept, and the
            // result keeps its quote marks.
            buildString {
              append("\"")
              next()

              while (token() != null && token() != "\"") {
                append(token())
                next()
              }
              // An unterminated string fails the whole parameter list.
              if (token() != "\"") return@parseParams null
              next()
              append("\"")
            }
          }
          "$" -> {
            // Joins the sign with the following token, e.g. "$" and "id" become "$id".
            next()
            "$" + (token() ?: return@parseParams null)
          }
          else -> {
            token()
          }
        }
      } ?: return null
    }
    else emptyMap()

    // parseBody consumes its own closing brace, so the brace checked next must close the call.
    val body = if (token() == "{") parseBody() else null

    if (token() != "}") {
      return null // incorrect body end
    }

    nextNotSpace()

    return GraphQLCall(name = name, parameters = params, body = body)
  }

  private fun parseBody(): GraphQLBody? {
    if (token() != "{") {
      return null
    }
    nextNotSpace()

    val bodyFields = mutableListOf<Pair<String, GraphQLBody?>>()
    while (token() != null && token() != "}") {
      val fieldName = identifier() ?: return null
      nextNotSpace()
      // Fields without braces get a null body.
      val body = if (token() == "{") parseBody() else null
      bodyFields.add(fieldName to body)
    }
    if (token() != "}") {
      return null // incorrect body end
    }
    nextNotSpace()
    return GraphQLBody(bodyFields)
  }
}

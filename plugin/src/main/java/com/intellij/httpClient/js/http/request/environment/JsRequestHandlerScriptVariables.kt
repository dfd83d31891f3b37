package com.intellij.httpClient.js.http.request.environment

import com.intellij.httpClient.http.request.environment.HttpClientCustomVariable
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSLiteralExpression

/** The calls of a handler script that set a variable later requests can use: a global one or one of the request. */
private val VARIABLE_SETTERS = setOf("client.global.set", "request.variables.set")

/** The variable [call] declares, `client.global.set("name", …)` or `request.variables.set("name", …)`, with its name literal. */
fun extractVariableFromJsCall(call: JSCallExpression): HttpClientCustomVariable? {
  if (call.methodExpression?.text?.filterNot { it.isWhitespace() } !in VARIABLE_SETTERS) return null
  val literal = call.arguments.firstOrNull() as? JSLiteralExpression ?: return null
  return literal.stringValue?.let { HttpClientCustomVariable(it, literal) }
}

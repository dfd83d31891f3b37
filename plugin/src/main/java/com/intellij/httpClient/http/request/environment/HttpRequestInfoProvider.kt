package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.HttpVariableNameInfo
import com.intellij.httpClient.http.request.substitution.HttpRequestListVariableSubstitutor
import com.intellij.httpClient.http.request.substitution.HttpRequestVariableSubstitutorImpl
import com.intellij.httpClient.http.request.variables.HttpClientEnvContext

/**
 * One substitutor per combination of the list values of the variables in [names] (a variable whose
 * value is a non-empty list or array, as scripts may set), each taking one element of every list;
 * with `ids = [1, 2]` and `tags = ["a", "b"]` that is four. Only [substitutor] itself when no
 * variable holds a list.
 */
fun createListSubstitutors(
  names: List<HttpVariableNameInfo>,
  env: HttpClientEnvContext,
  substitutor: HttpRequestVariableSubstitutorImpl,
): List<HttpRequestVariableSubstitutor> {
  val lists = LinkedHashMap<String, List<String>>()
  for (info in names) {
    if (info.name in lists) continue
    listValues(env.getValue(info.name))?.let { lists[info.name] = it }
  }
  if (lists.isEmpty()) return listOf(substitutor)

  var combinations = listOf(emptyMap<String, String>())
  for ((name, values) in lists) {
    combinations = combinations.flatMap { combination -> values.map { value -> combination + (name to value) } }
  }
  return combinations.map { HttpRequestListVariableSubstitutor(substitutor, it) }
}

private fun listValues(value: Any?): List<String>? {
  val elements = when (value) {
    is Collection<*> -> value.toList()
    is Array<*> -> value.toList()
    else -> return null
  }
  return elements.map { it.toString() }.takeIf { it.isNotEmpty() }
}

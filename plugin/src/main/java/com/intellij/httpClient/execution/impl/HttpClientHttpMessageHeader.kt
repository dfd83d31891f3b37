package com.intellij.httpClient.execution.impl

/** A header of an HTTP message, as its elements: `name; parameter=value; …`. */
interface HttpClientHttpMessageHeader {
  fun getElements(): List<Element?>

  fun getValue(): String?

  interface Element {
    fun getName(): String?

    fun getValue(): String?

    fun getParameter(name: String): Parameter?
  }

  data class Parameter(val name: String, val value: String?)
}

/*
 * Wraps a raw header value string for the HTTP client's header interface and exposes it as exactly
 * one element. That element splits the string at the first semicolon into a trimmed name and the
 * remainder, and it parses the remainder into parameters that can be looked up by name.
 */
package com.intellij.httpClient.execution.impl.engineV2

import com.intellij.httpClient.execution.impl.HttpClientHttpMessageHeader

internal class NettyHeader(val internalValue: String): HttpClientHttpMessageHeader {
  override fun getElements(): List<HttpClientHttpMessageHeader.Element?> {
    return listOf(NettyHeaderElement(internalValue))
  }

  override fun getValue(): String? {
    return internalValue
  }

  private class NettyHeaderElement(internalValue: String): HttpClientHttpMessageHeader.Element {
    private val name: String
    private val value: String
    private val parameters: List<HttpClientHttpMessageHeader.Parameter>

    init {
      // For example, text/html; charset="utf-8" gives name text/html, value charset="utf-8" with
      // its leading space kept, and one parameter charset = utf-8; a string with no semicolon
      // gives an empty value and no parameters.
      val elements = internalValue.split(";", limit = 2)

      this.name = elements.get(0).trim()
      this.value = elements.getOrNull(1) ?: ""

      this.parameters = elements.getOrNull(1)
        ?.split(";")
        ?.map { parameter ->
          val param = parameter.trim().split("=", limit = 2)
          val name = param[0].trim()
          // A parameter without "=" gets a null value, and one pair of surrounding quotes is
          // removed only when both are present.
          val value = param.getOrNull(1)?.trim()?.removeSurrounding("\"")

          HttpClientHttpMessageHeader.Parameter(name, value)
        }
        ?: listOf()
    }

    override fun getName(): String? {
      return this.name
    }

    override fun getValue(): String? {
      return this.value
    }

    override fun getParameter(name: String): HttpClientHttpMessageHeader.Parameter? {
      // Names match exactly and case-sensitively; if a name appears twice, the first match wins.
      return this.parameters.find { it.name == name }
    }
  }
}

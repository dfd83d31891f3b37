/*
 * Picks a strategy per header name through create. Authorization headers go to a parser that may
 * turn them into credentials, and all other headers pass through unchanged. Both strategies
 * substitute variables first, so the parser checks the substituted text.
 */
package com.intellij.httpClient.http.request

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.http.request.psi.HttpHeaderField

/**
 * Hands one header of a request to a request builder, in the form its name calls for: an
 * `Authorization: Basic|Digest <user> <password>` header becomes credentials for that scheme; any
 * other header is passed on with its value substituted.
 */
sealed class HttpHeaderFieldPreprocessor {
  abstract fun <T, R : RequestBuilder.RequestFormBodyPart> addHeader(builder: RequestBuilder<T, R>,
                                                                     field: HttpHeaderField,
                                                                     substitutor: HttpRequestVariableSubstitutor)

  private object Plain : HttpHeaderFieldPreprocessor() {
    override fun <T, R : RequestBuilder.RequestFormBodyPart> addHeader(builder: RequestBuilder<T, R>,
                                                                       field: HttpHeaderField,
                                                                       substitutor: HttpRequestVariableSubstitutor) {
      builder.withHeader(field.name, field.getValue(substitutor))
    }
  }

  private object Authorization : HttpHeaderFieldPreprocessor() {
    private val CREDENTIAL_SCHEMES = setOf("basic", "digest")

    override fun <T, R : RequestBuilder.RequestFormBodyPart> addHeader(builder: RequestBuilder<T, R>,
                                                                       field: HttpHeaderField,
                                                                       substitutor: HttpRequestVariableSubstitutor) {
      val value = field.getValue(substitutor)
      // For example, `Basic  user  pass` splits into [Basic, user, pass]; `Bearer xyz`, or a Basic
      // token without a separate password, fails the size check and passes through unchanged.
      val parts = value.trim().split(Regex("\\s+"))
      // The scheme is matched ignoring case but passed to withAuth as written.
      if (parts.size == 3 && parts[0].lowercase() in CREDENTIAL_SCHEMES) {
        builder.withAuth(parts[0], parts[1], parts[2])
      }
      else {
        builder.withHeader(field.name, value)
      }
    }
  }

  companion object {
    /**
     * Header names are compared ignoring case, so `authorization` also gets credential handling.
     */
    @JvmStatic
    fun create(headerName: String): HttpHeaderFieldPreprocessor =
      if (headerName.equals("Authorization", ignoreCase = true)) Authorization else Plain
  }
}

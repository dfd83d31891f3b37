/*
 * Connects WebSocket requests to the shared request-execution framework. canProcess accepts a
 * request only when it is not in debug mode, its method is WEBSOCKET and its scheme is ws or wss.
 * The converter then turns the request's PSI into a WebSocketClientRequest under a read action: it
 * builds the URL with a RequestBuilder that appends the base URL and an encoded query, reads the
 * body as bidirectional streaming messages, and collects every header except Content-Type. Each
 * read of requestHandler or requestConverter creates a new object.
 */
package com.intellij.httpClient.websocket

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.common.RequestContext
import com.intellij.httpClient.execution.common.RequestConverter
import com.intellij.httpClient.execution.common.RequestExecutionSupport
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.http.request.HttpRequestPsiConverter
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpRequestBidiStreamingMessages
import com.intellij.openapi.application.runReadAction
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ThrowableConsumer
import com.intellij.util.concurrency.annotations.RequiresReadLock
import java.net.URLEncoder
import java.util.Locale
import kotlin.text.Charsets

class WebSocketClientRequestExecutionSupport : RequestExecutionSupport<WebSocketClientRequest> {
  override fun supportedMethods(): Collection<String> = listOf("WEBSOCKET")

  override fun canProcess(requestContext: RequestContext): Boolean =
    !requestContext.debugMode && requestContext.method == "WEBSOCKET" && requestContext.scheme in SCHEMES

  override val requestHandler: RequestHandler<WebSocketClientRequest>
    get() = WebSocketClientRequestRequestHandler()

  override val requestConverter: RequestConverter<WebSocketClientRequest>
    get() = object : RequestConverter<WebSocketClientRequest>() {
      override fun getRequestType(): Class<WebSocketClientRequest> {
        return WebSocketClientRequest::class.java
      }

      override fun psiToCommonRequest(
        requestPsiPointer: SmartPsiElementPointer<HttpRequest>,
        substitutor: HttpRequestVariableSubstitutor,
      ): WebSocketClientRequest {
        return runReadAction {
          // The smart pointer yields null once the PSI element is gone, and the !! then throws a
          // NullPointerException.
          val element = requestPsiPointer.element!!
          val requestUrl = HttpRequestPsiConverter.convertFromHttpRequest(
            element, substitutor,
            object : RequestBuilder {
              // Text is appended in call order, so a query suffix follows whatever URL text was
              // appended before it.
              private val urlBuilder = StringBuilder()

              override fun build(): String {
                return urlBuilder.toString()
              }

              override fun withUrl(url: String) {
                urlBuilder.append(url)
              }

              override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<in RequestBuilder.QueryBuilder, E>) {
                val builder = StringBuilder()
                // Each key and value is URL-encoded in UTF-8 and the pairs are joined with &, e.g.
                // a=1 and b="x y" give a=1&b=x+y.
                queryInitializer.consume { key, value ->
                  if (builder.isNotEmpty()) {
                    builder.append("&")
                  }

                  builder.append(URLEncoder.encode(key, Charsets.UTF_8))
                    .append("=")
                    .append(URLEncoder.encode(value, Charsets.UTF_8))
                }

                val queryParameters = builder.toString()
                // With no parameters the ? is left out, so a URL without a query stays unchanged.
                if (queryParameters.isNotEmpty()) {
                  urlBuilder.append("?").append(queryParameters)
                }
              }
            }
          )

          val messages = HttpRequestBidiStreamingMessages.createFromBody(element.requestBody, substitutor)
          // The converter's result is cast to String, and any other type would throw a
          // ClassCastException.
          WebSocketClientRequest(requestUrl as String, messages, getHeaders(element, substitutor))
        }
      }

      override fun toExternalFormInner(
        request: WebSocketClientRequest,
        fileName: String?,
      ): String {
        return ""
      }
    }

  override fun getNeedsScheme(): Boolean {
    return true
  }

  override fun getSupportedSchemes(): List<String> {
    return SCHEMES
  }

  companion object {
    private val SCHEMES = listOf("ws", "wss")

    /**
     * Callers must hold read access because this reads PSI header fields, and since no assertion
     * is generated, a missing lock is not caught here. Header order and duplicate names are kept,
     * and every value is run through the substitutor.
     */
    @RequiresReadLock(generateAssertion = false)
    fun getHeaders(
      element: HttpRequest,
      substitutor: HttpRequestVariableSubstitutor,
    ): List<Pair<String, String>> {
      val list = ArrayList<Pair<String, String>>()
      for (header in element.headerFieldList) {
        // Both sides are lowercased, so Content-Type is dropped whatever its case, e.g.
        // content-type or CONTENT-TYPE.
        if (header.name.lowercase(Locale.ROOT) == "Content-Type".lowercase(Locale.ROOT))
          continue
        list.add(header.name to header.getValue(substitutor))
      }
      return list
    }
  }
}

package com.intellij.httpClient.converters.curl

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.net.URLEncoder

/**
 * Builds a `curl` command line from the parts of a request: `-X` for a method other than GET, the
 * URL with its query, each header as `-H`, credentials as `-u`, the body as `-d` (`--data-raw`
 * when it starts with `@`), a file body as `--data-binary @path` and multipart parts as `-F`.
 * Each value is quoted for a POSIX shell.
 */
class CurlCommandBuilder : RequestBuilder<String, CurlCommandBuilder.Part> {
  private var url = ""
  private var method = "GET"
  private var protocol: RequestBuilder.HttpProtocol? = null
  private val query = mutableListOf<Pair<String, String>>()
  private val options = mutableListOf<String>()

  class Part(private val value: String) : RequestBuilder.RequestFormBodyPart {
    /** The part's name, file name and type are given in its `-F` value; other part headers are not sent by curl. */
    override fun addHeader(name: String, value: String) {}

    override fun toString() = value
  }

  override fun withUrl(url: String) {
    this.url = url
  }

  override fun withMethod(method: String) {
    this.method = method
  }

  override fun withProtocol(protocol: RequestBuilder.HttpProtocol) {
    this.protocol = protocol
  }

  override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
    queryInitializer.consume(RequestBuilder.QueryBuilder { key, value -> query += key to value })
  }

  override fun withHeader(name: String, value: String) {
    options += "-H " + quote("$name: $value")
  }

  override fun withAuth(scheme: String, userName: String, password: String) {
    if (scheme.equals("digest", ignoreCase = true)) options += "--digest"
    options += "-u " + quote("$userName:$password")
  }

  override fun withTextToSend(text: String) {
    options += (if (text.startsWith("@")) "--data-raw " else "-d ") + quote(text)
  }

  override fun withFileToSend(file: File) {
    options += "--data-binary " + quote("@" + file.path)
  }

  override fun <E : Throwable> withMultipartBody(boundary: String?, bodyInitializer: ThrowableConsumer<RequestBuilder.MultipartBodyBuilder<Part>, E>) {
    bodyInitializer.consume(object : RequestBuilder.MultipartBodyBuilder<Part> {
      override fun createPartForFile(name: String, fileName: String, file: File, contentType: RequestBuilder.ContentTypeInfo) =
        Part("$name=@${file.path};filename=$fileName" + typeOf(contentType))

      override fun createPartForString(name: String, text: String, contentType: RequestBuilder.ContentTypeInfo) =
        Part("$name=$text" + typeOf(contentType))

      override fun addFormBodyPart(part: Part) {
        options += "-F " + quote(part.toString())
      }
    })
  }

  private fun typeOf(contentType: RequestBuilder.ContentTypeInfo) = contentType.contentType?.let { ";type=$it" } ?: ""

  override fun build(): String {
    val command = StringBuilder("curl")
    if (method != "GET") command.append(" -X ").append(method)
    when (protocol) {
      RequestBuilder.HttpProtocol.HTTP_10 -> command.append(" --http1.0")
      RequestBuilder.HttpProtocol.HTTP_2 -> command.append(" --http2")
      else -> {}
    }
    // The query is encoded as a run of the request encodes it.
    val fullUrl = if (query.isEmpty()) url
    else url + "?" + query.joinToString("&") { (key, value) -> encode(key) + "=" + encode(value) }
    command.append(' ').append(quote(fullUrl))
    options.forEach { command.append(' ').append(it) }
    return command.toString()
  }

  private fun encode(text: String) = URLEncoder.encode(text, Charsets.UTF_8)

  /** [text] in single quotes, each `'` in it written as `'\''`. */
  private fun quote(text: String): String = "'" + text.replace("'", "'\\''") + "'"
}

package com.intellij.httpClient.converters

import com.intellij.httpClient.execution.HttpRequestConfig
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.util.ThrowableConsumer
import java.io.File

/**
 * Receives the parts of a request read from `.http` PSI, in the order the converter finds them, and
 * builds the request of type [T] from them. Each builder takes only the parts it needs; the others
 * are ignored.
 */
interface RequestBuilder<T, R : RequestBuilder.RequestFormBodyPart> {
  fun withUrl(url: String) {}

  fun withMethod(method: String) {}

  fun withProtocol(protocol: HttpProtocol) {}

  fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<QueryBuilder, E>) {}

  fun withHeader(name: String, value: String) {}

  /** A credentials header (`Authorization: Basic|Digest user password`) given as scheme, user and password. */
  fun withAuth(scheme: String, userName: String, password: String) {}

  fun withFileToSend(file: File) {}

  fun withTextToSend(text: String) {}

  fun <E : Throwable> withMultipartBody(boundary: String?, bodyInitializer: ThrowableConsumer<MultipartBodyBuilder<R>, E>) {}

  fun withConfig(config: HttpRequestConfig) {}

  fun withEmptyCredentials() {}

  fun withSslConfiguration(sslConfiguration: SslConfiguration?) {}

  fun withUserDefinedOutputFilePath(path: String, isForce: Boolean) {}

  fun build(): T

  enum class HttpProtocol { HTTP_10, HTTP_11, HTTP_2 }

  fun interface QueryBuilder {
    fun addQueryParameter(key: String, value: String)
  }

  interface RequestFormBodyPart {
    fun addHeader(name: String, value: String)
  }

  /** Content type of a body or part: the Content-Type value, the mime type of the content, the charset. */
  data class ContentTypeInfo(val contentType: String?, val mimeType: String?, val charset: String?)

  interface MultipartBodyBuilder<R : RequestFormBodyPart> {
    fun createPartForFile(name: String, fileName: String, file: File, contentType: ContentTypeInfo): R

    fun createPartForString(name: String, text: String, contentType: ContentTypeInfo): R

    fun addFormBodyPart(part: R)
  }
}

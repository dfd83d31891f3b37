/*
 * Gathers the parts a converter reads, one call per part, into a single RestClientRequest made
 * together with the builder, and hands that object back from build. Each call writes straight into
 * the request: single-valued parts such as URL, method, auth or config are replaced by a later
 * call, while headers, query parameters and multipart parts pile up in call order. build returns
 * the same instance, so one builder yields one request, and calls made after build still change
 * it.
 */
package com.intellij.httpClient.execution

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.auth.HttpRequestAuthData
import com.intellij.httpClient.execution.auth.HttpRequestAuthScope
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.util.ThrowableConsumer
import java.io.File
import java.nio.file.Files
import java.nio.file.Path

/**
 * Builds a [RestClientRequest] from the parts the PSI converter reads.
 */
class RestClientRequestBuilder : RequestBuilder<RestClientRequest, RestClientFormBodyPart> {
  private val request = RestClientRequest()

  override fun withUrl(url: String) {
    request.setURL(url)
  }

  override fun withMethod(method: String) {
    request.httpMethod = method
  }

  override fun withProtocol(protocol: RequestBuilder.HttpProtocol) {
    request.protocol = protocol
  }

  override fun <E : Throwable> withQueryParameters(queryInitializer: ThrowableConsumer<RequestBuilder.QueryBuilder, E>) {
    // Each pair the initializer passes is appended, so a repeated key becomes two entries.
    queryInitializer.consume(RequestBuilder.QueryBuilder { key, value -> request.parameters.add(RestClientRequest.KeyValuePair(key, value)) })
  }

  override fun withHeader(name: String, value: String) {
    // Appended, never merged: the same header name given twice is sent twice.
    request.headers.add(RestClientRequest.KeyValuePair(name, value))
  }

  override fun withAuth(scheme: String, userName: String, password: String) {
    // Replaces any auth set before; the scheme string is kept as given, such as "Basic".
    request.authData = HttpRequestAuthData(HttpRequestAuthScope(scheme), HttpRequestAuthCredentials.UsernamePassword(userName, password))
  }

  override fun withFileToSend(file: File) {
    request.haveFileToSend = true
    // Only this one path is stored, replacing any earlier one; the file is not opened or checked
    // here.
    request.filesToSend = file.path
  }

  override fun withTextToSend(text: String) {
    request.haveTextToSend = true
    request.textToSend = text
  }

  override fun <E : Throwable> withMultipartBody(boundary: String?,
                                                 bodyInitializer: ThrowableConsumer<RequestBuilder.MultipartBodyBuilder<RestClientFormBodyPart>, E>) {
    request.isFileUpload = true
    // A null boundary is stored as null.
    request.multipartBoundary = boundary
    bodyInitializer.consume(object : RequestBuilder.MultipartBodyBuilder<RestClientFormBodyPart> {
      override fun createPartForFile(name: String, fileName: String, file: File, contentType: RequestBuilder.ContentTypeInfo) =
        RestClientFormBodyPart.createFilePart(name, fileName, file, contentType)

      override fun createPartForString(name: String, text: String, contentType: RequestBuilder.ContentTypeInfo) =
        RestClientFormBodyPart.createStringPart(name, text, contentType)

      override fun addFormBodyPart(part: RestClientFormBodyPart) {
        request.formBodyPart.add(part)
      }
    })
  }

  override fun withConfig(config: HttpRequestConfig) {
    request.config = config
  }

  override fun withEmptyCredentials() {
    request.isEmptyCredentials = true
  }

  override fun withSslConfiguration(sslConfiguration: SslConfiguration?) {
    request.sslConfiguration = sslConfiguration
  }

  /**
   * A path ending with a separator, or naming an existing directory, is a directory: the response
   * is saved there under a name of its own.
   */
  override fun withUserDefinedOutputFilePath(path: String, isForce: Boolean) {
    val nioPath = Path.of(path)
    // "out/" is a directory; "out.json" is a file unless a directory of that name exists when this
    // runs.
    val isDirectory = path.endsWith("/") || path.endsWith(File.separator) || Files.isDirectory(nioPath)
    request.setOutputFilePath(CommonClientRequest.OutputFilePath(nioPath, isForce, isDirectory))
  }

  /**
   * The same instance each time, not a copy.
   */
  override fun build(): RestClientRequest = request
}

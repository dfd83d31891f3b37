/*
 * Sends a RestClientRequest with Apache HttpClient and turns the reply into a
 * CommonClientResponse. execute builds the URI, SSL context, proxy and a cookie store seeded with
 * the request's biscuits, then lets createRequest and createEntity assemble the message. After the
 * exchange, readBody sorts the body into empty, text or binary (kept in a temp file), and
 * saveToFile copies it to the request's output path. The same cookie store serves for sending and
 * for reading: cookies not identical to the seeded ones are those the server set.
 * convertCookieHeadersToBiscuits moves Cookie headers into biscuits, which execute reads when it
 * seeds the store.
 */
package com.intellij.httpClient.execution.impl

import com.intellij.httpClient.execution.HttpClientUserMimeTypeRegistry
import com.intellij.httpClient.execution.HttpClientUsersMimeTypes

import com.intellij.httpClient.converters.RequestBuilder
import com.intellij.httpClient.execution.HttpClientConnectionManagerFactory
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.auth.HttpRequestAuthCredentials
import com.intellij.httpClient.execution.common.CommonClientBodyFileHint
import com.intellij.httpClient.execution.common.CommonClientRequest
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RequestHandler
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.RestClientResponseErrorHandlerListener
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.fileTypes.UnknownFileType
import com.intellij.openapi.vfs.LocalFileSystem
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.apache.http.HttpEntity
import org.apache.http.HttpHost
import org.apache.http.HttpVersion
import org.apache.http.auth.AuthScope
import org.apache.http.auth.UsernamePasswordCredentials
import org.apache.http.client.config.CookieSpecs
import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase
import org.apache.http.client.methods.HttpRequestBase
import org.apache.http.client.protocol.HttpClientContext
import org.apache.http.client.utils.URIBuilder
import org.apache.http.cookie.ClientCookie
import org.apache.http.entity.ByteArrayEntity
import org.apache.http.entity.ContentType
import org.apache.http.entity.FileEntity
import org.apache.http.impl.auth.BasicScheme
import org.apache.http.impl.client.BasicAuthCache
import org.apache.http.impl.client.BasicCookieStore
import org.apache.http.impl.client.BasicCredentialsProvider
import org.apache.http.impl.client.HttpClients
import org.apache.http.impl.cookie.BasicClientCookie
import org.apache.http.util.EntityUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.Proxy
import java.net.URI
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.nio.file.Files
import java.nio.file.Path
import java.util.UUID
import javax.net.ssl.SSLContext

/**
 * Sends an HTTP request with Apache HttpClient: query, headers, cookies (the request's own and those
 * from the cookie jar), one body (text, files or multipart parts), credentials; follows redirects
 * unless `@no-redirect`; hands cookies the server set to the run's listener for the jar unless
 * `@no-cookie-jar`; saves the body to the `>> file` of the request. A failure to connect ends the run
 * with the exception (e.g. "Connection refused").
 */
open class HttpRequestHandler : RequestHandler<RestClientRequest> {
  override fun execute(request: RestClientRequest, runContext: RunContext): CommonClientResponse {
    // The URI is built once and reused for the proxy lookup, the cookie domain, the auth cache
    // host, the redirect list and the saved file's name.
    val uri = buildUri(request)
    val helper = HttpRequestExecutionHelperService.getInstance()
    // Proxy settings are initialised before getProxy is asked about this URI below.
    helper?.initProxy()
    // The request's own SSL section wins, built through its suspending factory with the helper's
    // default trust manager. An SslConfiguration.Error throws ExecutionException out of execute.
    // Otherwise the helper's default context is used, then the JVM default.
    val sslContext = request.sslConfiguration?.let { runBlocking { it.createSslContext(helper?.defaultSslConfiguration?.second) } }
                     ?: helper?.defaultSSLContext ?: SSLContext.getDefault()
    // The first proxy that isn't DIRECT is taken; a list holding only DIRECT gives null, meaning a
    // direct connection.
    val proxy = helper?.getProxy(uri)?.firstOrNull { it.type() != Proxy.Type.DIRECT }

    val cookieStore = BasicCookieStore()
    // Each biscuit becomes a cookie for the request host with path "/", so it goes with any path
    // on that host.
    val sentCookies = request.biscuits.map { biscuit ->
      BasicClientCookie(biscuit.name, biscuit.value).apply {
        domain = uri.host
        path = "/"
        setAttribute(ClientCookie.DOMAIN_ATTR, uri.host)
      }
    }
    // sentCookies is kept apart from the store so the cookies seeded here can later be told apart
    // from those the server set.
    sentCookies.forEach(cookieStore::addCookie)

    val requestConfig = RequestConfig.custom()
      .setCookieSpec(CookieSpecs.STANDARD)
      .setRedirectsEnabled(request.config.myFollowRedirects)
      .apply {
        // Without the helper, HttpClient's own timeout defaults apply.
        if (helper != null) {
          setConnectTimeout(helper.connectionTimeout)
          setSocketTimeout(helper.socketTimeout)
        }
      }
      .build()

    // The context outlives the call: it is read afterwards for the headers actually sent and for
    // the redirect locations, and it carries the auth cache.
    val context = HttpClientContext.create()
    val clientBuilder = HttpClients.custom()
      .setConnectionManager(HttpClientConnectionManagerFactory.getConnectionManager(uri, proxy, sslContext))
      .setDefaultCookieStore(cookieStore)
      .setDefaultRequestConfig(requestConfig)
    // Only an HTTP proxy is set on the builder; any other type reaches the client only through the
    // connection manager.
    if (proxy != null && proxy.type() == Proxy.Type.HTTP) {
      val address = proxy.address() as java.net.InetSocketAddress
      clientBuilder.setProxy(HttpHost(address.hostString, address.port))
    }
    // Only username/password credentials are applied; AuthScope.ANY offers them to any host,
    // redirect targets included.
    val credentials = request.authData?.authCredentials as? HttpRequestAuthCredentials.UsernamePassword
    if (credentials != null) {
      val provider = BasicCredentialsProvider()
      provider.setCredentials(AuthScope.ANY, UsernamePasswordCredentials(credentials.userName, credentials.password))
      clientBuilder.setDefaultCredentialsProvider(provider)
      // Basic credentials go with the first request instead of waiting for the server's challenge.
      if (request.authData!!.scope.schemeName.equals("Basic", ignoreCase = true)) {
        context.authCache = BasicAuthCache().apply { put(HttpHost(uri.host, uri.port, uri.scheme), BasicScheme()) }
      }
    }

    // The request is built only after the client settings, as it depends only on the request and
    // URI.
    val httpRequest = createRequest(request, uri)

    // Client and response are both closed on leaving; readBody copies the entity into memory or a
    // temp file first, so the result outlives the connection.
    clientBuilder.build().use { client ->
      client.execute(httpRequest, context).use { response ->
        request.setActualSentHeaders(context.request.allHeaders.map { RestClientRequest.KeyValuePair(it.name, it.value) })

        // Identity, not equality: BasicCookieStore replaces an equivalent cookie with the new
        // object. Sending session=a and getting Set-Cookie session=b leaves a new object, so it
        // counts as set.
        val setCookies = cookieStore.cookies.filter { cookie -> sentCookies.none { it === cookie } }
        // isSaveCookies is off for `@no-cookie-jar`; only a RestClientResponseErrorHandlerListener
        // receives the cookies.
        if (request.config.isSaveCookies && setCookies.isNotEmpty()) {
          (runContext.listener as? RestClientResponseErrorHandlerListener)?.onSetCookies(setCookies)
        }

        // Headers stay as ordered pairs, so repeated names such as several Set-Cookie lines are
        // all kept.
        val headers = response.allHeaders.map { it.name to it.value }
        val body = readBody(response.entity, headers, helper)
        val result = RestClientResponseImpl(response.statusLine.statusCode, response.statusLine.toString(), headers, body)
        // The list starts with the original URI, then each hop: a redirected to b, then to c,
        // gives [a, b, c]. It is set only if a redirect happened.
        context.redirectLocations?.takeIf { it.isNotEmpty() }?.let { result.redirects = listOf(uri.toString()) + it.map(URI::toString) }
        request.outputFilePath?.let { result.savedToFile = saveToFile(it, body, uri).toString() }
        return result
      }
    }
  }

  private fun buildUri(request: RestClientRequest): URI {
    val builder = URIBuilder(request.URL ?: "")
    if (request.parametersEnabled) {
      for (parameter in request.parameters) {
        builder.addParameter(parameter.key, parameter.value)
      }
    }
    return builder.build()
  }

  private fun createRequest(request: RestClientRequest, uri: URI): HttpRequestBase {
    // A request without a method is sent as GET.
    val method = request.httpMethod ?: "GET"
    val entity = createEntity(request)
    // Both wrappers send the method name as given, so non-standard verbs work with or without a
    // body.
    val httpRequest = if (entity != null) EntityRequest(method).also { it.entity = entity } else PlainRequest(method)
    httpRequest.uri = uri
    // Only HTTP/1.0 changes the version; anything else keeps the library default.
    if (request.protocol == RequestBuilder.HttpProtocol.HTTP_10) {
      httpRequest.protocolVersion = HttpVersion.HTTP_1_0
    }
    // addHeader keeps repeated header names instead of replacing them.
    for (header in request.headers) {
      httpRequest.addHeader(header.key, header.value)
    }
    // Only a generated boundary is appended; a boundary the request named itself leaves the
    // headers as written.
    if (entity is MultipartEntity && request.multipartBoundary == null) {
      // The boundary the parts were written with goes into the Content-Type header.
      val contentType = httpRequest.getFirstHeader("Content-Type")?.value ?: "multipart/form-data"
      httpRequest.setHeader("Content-Type", "$contentType; boundary=${entity.boundary}")
    }
    return httpRequest
  }

  private fun createEntity(request: RestClientRequest): HttpEntity? {
    // The Content-Type charset encodes the text body and the multipart headers alike.
    val charset = requestCharset(request)
    return when {
      // At most one body is sent, in this order of precedence: multipart parts, then files, then
      // text. An empty part list falls through to the next case.
      request.isFileUpload && request.formBodyPart.isNotEmpty() -> {
        val boundary = request.multipartBoundary ?: UUID.randomUUID().toString()
        MultipartEntity(boundary, multipartBytes(request, boundary, charset))
      }
      request.haveFileToSend && !request.filesToSend.isNullOrEmpty() -> {
        // filesToSend holds paths joined by the platform path separator. One file is streamed;
        // several are read into memory and concatenated with nothing between them.
        val files = request.filesToSend!!.split(File.pathSeparator).map(::File)
        if (files.size == 1) FileEntity(files[0])
        else ByteArrayEntity(files.fold(ByteArrayOutputStream()) { out, file -> out.apply { write(file.readBytes()) } }.toByteArray())
      }
      request.haveTextToSend && request.textToSend != null -> ByteArrayEntity(request.textToSend!!.toByteArray(charset))
      else -> null
    }
  }

  /**
   * For boundary B and a text part a=x this writes "--B", "Content-Disposition: form-data;
   * name="a"", "", "x", "", then "--B--", each line ending in CRLF.
   */
  private fun multipartBytes(request: RestClientRequest, boundary: String, charset: Charset): ByteArray {
    val out = ByteArrayOutputStream()
    fun line(text: String) = out.write("$text\r\n".toByteArray(charset))
    for (part in request.formBodyPart) {
      line("--$boundary")
      // A part that brings its own Content-Disposition header keeps it unchanged; otherwise one is
      // made from its name and optional file name.
      if (part.headers.none { it.key.equals("Content-Disposition", ignoreCase = true) }) {
        line("Content-Disposition: form-data; name=\"${part.name}\"" + (part.fileName?.let { "; filename=\"$it\"" } ?: ""))
      }
      for (header in part.headers) {
        line("${header.key}: ${header.value}")
      }
      line("")
      // An unknown charset name in the part's content type falls back to the request charset.
      val partCharset = part.contentType.charset?.let { runCatching { Charset.forName(it) }.getOrNull() } ?: charset
      // File parts are copied byte for byte; a part with neither file nor text gets an empty
      // content.
      out.write(part.file?.readBytes() ?: (part.text ?: "").toByteArray(partCharset))
      line("")
    }
    line("--$boundary--")
    return out.toByteArray()
  }

  /** The charset of the request's Content-Type header, else UTF-8. */
  private fun requestCharset(request: RestClientRequest): Charset {
    // Only the first Content-Type header counts; a header without a charset or one that fails to
    // parse gives UTF-8.
    val contentType = request.headers.firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }?.value ?: return StandardCharsets.UTF_8
    return runCatching { ContentType.parse(contentType).charset }.getOrNull() ?: StandardCharsets.UTF_8
  }

  private fun readBody(entity: HttpEntity?, headers: List<Pair<String, String>>, helper: HttpRequestExecutionHelperService?): CommonClientResponseBody {
    // downloadingTime covers only reading the entity into memory, in milliseconds.
    val start = System.currentTimeMillis()
    // A response without an entity is treated as a zero-length body.
    val bytes = entity?.let { EntityUtils.toByteArray(it) } ?: ByteArray(0)
    val downloadingTime = System.currentTimeMillis() - start
    // A content type that fails to parse is treated as absent, so the body is read as text.
    val contentType = entity?.contentType?.value?.let { runCatching { ContentType.parse(it) }.getOrNull() }
    // A content type the user marked is read as the kind of type its mark names.
    val mimeType = contentType?.mimeType?.lowercase()?.let { MARKED_TYPES[HttpClientUsersMimeTypes.usersMimeTypeMark(it)] ?: it }
    val fileHint = ResponseFileHint(mimeType, fileNameFromDisposition(headers), helper)
    return when {
      // Emptiness is checked first, so a zero-length body is never text or binary, whatever its
      // type.
      bytes.isEmpty() -> CommonClientResponseBody.Empty(fileHint)
      // Text without a charset in its content type is decoded as UTF-8.
      mimeType == null || isTextMimeType(mimeType) ->
        CommonClientResponseBody.Text(String(bytes, contentType?.charset ?: StandardCharsets.UTF_8), fileHint)
      else -> {
        // Binary bodies go to a temp file named with the type's extension, e.g. image/png gives a
        // .png file.
        val tempPath = Files.createTempFile("http-client-response", "." + (fileHint.fileExtensionHint ?: "bin"))
        Files.write(tempPath, bytes)
        val tempFile = LocalFileSystem.getInstance().findFileByNioFile(tempPath)!!
        // The whole body is already read, so the content is delivered as an already completed
        // deferred and the downloading status as final with the full size.
        val content = TempFileBinaryBodyContent(bytes.size, tempFile, downloadingTime)
        CommonClientResponseBody.Binary(
          CommonClientResponseBody.Binary.ContentDescriptor(
            CompletableDeferred<CommonClientResponseBody.Binary.Content>(content),
            MutableStateFlow(CommonClientResponseBody.Binary.DownloadingStatus.Final(bytes.size.toLong()))),
          entity?.contentLength?.takeIf { it >= 0 },
          fileHint)
      }
    }
  }

  /**
   * Writes the body to the `>> file` path: a directory gets the body under the response's file name
   * hint; an existing file is replaced only with `>>!`, else the body goes to the first free
   * `name-N.ext` next to it.
   */
  private fun saveToFile(outputFilePath: CommonClientRequest.OutputFilePath, body: CommonClientResponseBody, uri: URI): Path {
    var target = outputFilePath.path
    if (outputFilePath.isDirectory) {
      // The file name comes from Content-Disposition, then the last URI path segment, then
      // response plus extension: /files/report.pdf gives report.pdf, while /api/ answered with
      // JSON gives response.json.
      val name = body.fileHint?.fileNameHint
                 ?: uri.path?.substringAfterLast('/')?.takeIf { it.isNotEmpty() }
                 ?: ("response." + (body.fileHint?.fileExtensionHint ?: "txt"))
      target = target.resolve(name)
    }
    // The first free numbered sibling is taken: with out.json present, out-1.json, then
    // out-2.json. Only the last dot splits: archive.tar.gz gives archive.tar-1.gz, and data gives
    // data-1.
    if (!outputFilePath.isForce && Files.exists(target)) {
      val fileName = target.fileName.toString()
      val stem = fileName.substringBeforeLast('.')
      val extension = if (fileName.contains('.')) "." + fileName.substringAfterLast('.') else ""
      target = generateSequence(1) { it + 1 }.map { target.resolveSibling("$stem-$it$extension") }.first { !Files.exists(it) }
    }
    // Missing parent directories are created before writing.
    target.parent?.let { Files.createDirectories(it) }
    when (body) {
      is CommonClientResponseBody.Text -> Files.writeString(target, body.content)
      is CommonClientResponseBody.Binary -> {
        // The file must exist before the VFS lookup below can find it.
        if (!Files.exists(target)) Files.createFile(target)
        val targetFile = LocalFileSystem.getInstance().findFileByNioFile(target)!!
        runBlocking {
          body.contentDescriptor.content.await().writeToFile(targetFile)
        }
      }
      else -> Files.write(target, ByteArray(0))
    }
    // The returned path may differ from the requested one because of the directory and numbering
    // rules above.
    return target
  }

  private class EntityRequest(private val method: String) : HttpEntityEnclosingRequestBase() {
    override fun getMethod(): String = method
  }

  private class PlainRequest(private val method: String) : HttpRequestBase() {
    override fun getMethod(): String = method
  }

  /**
   * The boundary is kept with the bytes so createRequest can add it to the Content-Type header.
   */
  private class MultipartEntity(val boundary: String, bytes: ByteArray) : ByteArrayEntity(bytes)

  /** What the response body is as a file, from its MIME type and Content-Disposition file name. */
  private class ResponseFileHint(private val mimeType: String?,
                                 override val fileNameHint: String?,
                                 private val helper: HttpRequestExecutionHelperService?) : CommonClientBodyFileHint {
    /**
     * Derived on each read from the MIME type; null only when there is none.
     */
    override val fileExtensionHint: String?
      get() = mimeType?.let(::extensionForMimeType)

    /**
     * The helper's suggestion comes first, then a lookup by extension; UnknownFileType counts as
     * no hint.
     */
    override val fileTypeHint: FileType?
      get() = mimeType?.let { helper?.suggestFileType(it) }
              ?: fileExtensionHint?.let { FileTypeRegistry.getInstance().getFileTypeByExtension(it) }?.takeIf { it !is UnknownFileType }
  }

  companion object {
    /**
     * Marks map to standard types so that isTextMimeType and extensionForMimeType, which know only
     * those, treat marked types as their kind.
     */
    private val MARKED_TYPES = mapOf(HttpClientUserMimeTypeRegistry.MimeTypeMark.JSON to "application/json",
                                     HttpClientUserMimeTypeRegistry.MimeTypeMark.XML to "application/xml",
                                     HttpClientUserMimeTypeRegistry.MimeTypeMark.TEXT to "text/plain",
                                     HttpClientUserMimeTypeRegistry.MimeTypeMark.BINARY to "application/octet-stream")

    /**
     * Moves the request's `Cookie` headers into its cookies, one for each `name=value` pair, so they
     * are sent together with the cookies from the jar.
     */
    @JvmStatic
    fun convertCookieHeadersToBiscuits(request: RestClientRequest) {
      // Header names match case-insensitively, so cookie and COOKIE are moved too.
      val cookieHeaders = request.headers.filter { it.key.equals("Cookie", ignoreCase = true) }
      for (header in cookieHeaders) {
        // "a=1; b" gives a="1" and b=""; the value keeps everything after the first '=', so t=x=y
        // gives t="x=y". Segments with empty names are skipped.
        for (pair in header.value.split(';')) {
          val name = pair.substringBefore('=').trim()
          if (name.isNotEmpty()) {
            request.biscuits.add(RestClientRequest.Biscuit(name, pair.substringAfter('=', "").trim()))
          }
        }
      }
      // Removed after the loop; otherwise createRequest would still add these headers as written.
      request.headers.removeAll(cookieHeaders)
    }

    /**
     * Expects a lower-cased type, as readBody passes it: application/problem+json is text,
     * image/png is not.
     */
    internal fun isTextMimeType(mimeType: String): Boolean =
      mimeType.startsWith("text/") || mimeType.endsWith("+json") || mimeType.endsWith("+xml") ||
      mimeType in setOf("application/json", "application/xml", "application/javascript", "application/x-www-form-urlencoded",
                        "application/graphql", "application/x-ndjson")

    /**
     * Order matters: image/svg+xml must match before the +xml rule to get svg. Other types take
     * their subtype without x-, so application/x-yaml gives yaml and image/png gives png.
     */
    internal fun extensionForMimeType(mimeType: String): String = when {
      mimeType == "application/json" || mimeType.endsWith("+json") -> "json"
      mimeType == "image/svg+xml" -> "svg"
      mimeType.endsWith("/xml") || mimeType.endsWith("+xml") -> "xml"
      mimeType == "text/plain" -> "txt"
      mimeType == "text/javascript" || mimeType == "application/javascript" -> "js"
      mimeType == "image/jpeg" -> "jpg"
      mimeType == "application/octet-stream" -> "bin"
      else -> mimeType.substringAfter('/').removePrefix("x-")
    }

    private fun fileNameFromDisposition(headers: List<Pair<String, String>>): String? {
      val disposition = headers.firstOrNull { it.first.equals("Content-Disposition", ignoreCase = true) }?.second ?: return null
      // The name ends at a quote or ';', and File.name drops directories, so "../a/b.txt" gives
      // b.txt.
      return Regex("filename=\"?([^\";]+)\"?").find(disposition)?.groupValues?.get(1)?.let { File(it).name }
    }
  }
}

/*
 * Reads the SSL settings of one environment from its JSON object and builds an SslConfiguration
 * from them. extractConfiguration chains PartialResult steps for the certificate, private key,
 * insecure flag and passphrase, and the first error ends the chain. Each value is read through the
 * typed get helper. File paths go through toExistingPath, which tries the written path and then
 * pathResolveHints. A format is either named explicitly or guessed from the resolved file. Every
 * error holds the PSI element it concerns and is rendered with a file:line:column prefix taken
 * from the containing document.
 */
package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.ssl.CertificateFormat
import com.intellij.httpClient.execution.ssl.PrivateKeyFormat
import com.intellij.httpClient.execution.ssl.SslCertificate
import com.intellij.httpClient.execution.ssl.SslCertificatePrivateKey
import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.httpClient.execution.ssl.SslConfigurationContext
import com.intellij.httpClient.execution.ssl.SslErrorDescriptor
import com.intellij.httpClient.execution.ssl.SslFilesFormatGuessStrategy
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.get
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.http.request.environment.secrets.HttpRequestEnvironmentSecretsManager
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.refactoring.suggested.startOffset
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension
import org.jetbrains.annotations.Nls

/**
 * Holds one environment's JSON object. pathResolveHints are directories tried in order for
 * relative paths. isScratch is passed unchanged to the secrets manager when a passphrase is looked
 * up.
 */
internal class SslConfigurationJsonObject(
  private val envJson: JsonObject,

  val pathResolveHints: List<String>,

  private val isScratch: Boolean,
) {

  /**
   * Holds the position prefixes of the configuration, certificate and key elements, so a later SSL
   * error can be shown at the element it concerns.
   */
  class JsonSslConfigurationContext(
    val configurationElement: @NlsSafe String?,
    val certificateElement: @NlsSafe String?,
    val keyElement: @NlsSafe String?,
  ) : SslConfigurationContext {
    /**
     * Picks the prefix matching the error kind and prepends it to the description. A missing
     * prefix adds nothing, so the bare description is returned.
     */
    override fun getErrorMessage(error: SslErrorDescriptor, description: String): String {
      val element = when (error) {
        SslErrorDescriptor.CERTIFICATE -> certificateElement
        SslErrorDescriptor.KEY -> keyElement
        SslErrorDescriptor.CONFIGURATION -> configurationElement
      }
      return (element ?: "") + description
    }

  }

  /**
   * May be null. In that case getPositionPrefix returns an empty prefix.
   */
  private val document: Document? = PsiDocumentManager.getInstance(envJson.project).getDocument(
    envJson.containingFile)

  /**
   * Null when the containing file has no virtual file, which also leaves position prefixes empty.
   */
  private val filePath: String? = envJson.containingFile.virtualFile?.presentableUrl

  /**
   * The environment object's own property key names the environment. It is used as the secret
   * namespace for the passphrase.
   */
  private val envName: String = (envJson.parent as? JsonProperty)?.name ?: "Unknown environment"

  /**
   * The order of steps matters: the key and passphrase checks need to know whether a certificate
   * was found. A missing SSL configuration object gives a successful null result rather than an
   * error.
   */
  fun extractConfiguration(): SslConfiguration? {
    val configurationResult = get(envJson, HttpRequestEnvironmentSslConfigUtil.SSL_CONFIGURATION).flatMap { configurationObject ->
      if (configurationObject == null) return@flatMap nullSuccess()

      // Each flatMap runs only if the previous step succeeded. The context built here stores
      // position prefixes for the configuration object and for whichever of the certificate and
      // key are present.
      getCertificate(configurationObject).flatMap { fullCertificate ->
        getPrivateKey(configurationObject, fullCertificate != null).flatMap { privateKey ->
          getIsInsecureConnection(configurationObject).flatMap { isInsecureConnection ->
            getPassphrase(configurationObject, fullCertificate != null).map { passphrase ->
              SslConfiguration(fullCertificate?.data, privateKey?.data, passphrase, isInsecureConnection,
                               JsonSslConfigurationContext(getPositionPrefix(configurationObject),
                                                           fullCertificate?.psi?.let { getPositionPrefix(it) },
                                                           privateKey?.psi?.let { getPositionPrefix(it) }))
            }
          }
        }
      }
    }.mapError {
      // Turns the ErrorMessage into its positioned text, so the final result carries a plain
      // String error.
      it.message
    }

    return configurationResult.get()
  }

  /**
   * A certificate given as an object is read through its path and format properties. A certificate
   * given as a string is a path whose format must be guessed. The PSI element is kept with the
   * result for later error positions.
   */
  private fun getCertificate(configurationObject: JsonObject) = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.CERTIFICATE).flatMap { certificateElement ->
    when (certificateElement) {
      null -> nullSuccess()
      is JsonObject -> tryFullCertificate(certificateElement).map {
        PsiData(it, certificateElement)
      }

      is JsonStringLiteral -> tryCertificateWithInlinedPath(certificateElement).map { PsiData(it, certificateElement) }
      else -> throw IllegalStateException("Cannot be here")
    }
  }

  private fun getPrivateKey(configurationObject: JsonObject, hasCertificate: Boolean): PartialResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> {
    val key = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.KEY).flatMap { keyElement ->
      when (keyElement) {
        null -> nullSuccess()
        is JsonStringLiteral -> tryPrivateKeyInlinedPath(keyElement).map { PsiData(it, keyElement) }
        is JsonObject -> tryFullPrivateKey(keyElement).map { PsiData(it, keyElement) }
        else -> throw IllegalStateException("Cannot be here")
      }
    }

    // A key is rejected when there is no certificate, and the error points at the key element. If
    // reading the key itself failed, that earlier error is returned unchanged.
    if (!hasCertificate && key is PartialResult.Success) {
      val keyResult = key.result
      if (keyResult != null) {
        return HttpRequestEnvironmentSslConfigUtil.toError(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.without.cert.error"), keyResult.psi))
      }
    }
    return key
  }

  /**
   * An absent property yields false. A present one yields the negation of its boolean value.
   */
  private fun getIsInsecureConnection(configurationObject: JsonObject) = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.INSECURE_CONNECTION).map { it?.let { !it.value } ?: false }

  /**
   * The passphrase is requested only when the flag property is true. With the flag set but no
   * certificate, the result is an error on the flag element. An absent or false flag gives a
   * successful null.
   */
  private fun getPassphrase(configurationObject: JsonObject, hasCertificate: Boolean) = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE).flatMap {
    if (it != null && it.value) {
      if (!hasCertificate) {
        HttpRequestEnvironmentSslConfigUtil.toError(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.has.passphrase.and.has.not.certificate.error"), it))
      }
      else {
        // Looks up the secret under this environment's name with the fixed key
        // "SSLCertificate.passphrase".
        HttpRequestEnvironmentSslConfigUtil.toSuccess(HttpRequestEnvironmentSecretsManager.getInstance(configurationObject.project).getSecret(envName,
                                                                                                                                 "SSLCertificate.passphrase",
                                                                                                                                 RestClientBundle.message("http.request.env.ssl.passphrase.presentable.name"),
                                                                                                                                 isScratch))
      }
    }
    else {
      nullSuccess()
    }
  }

  /**
   * The path property is required and must resolve to an existing file before the format is
   * considered. A missing path gives an error on the certificate object itself.
   */
  private fun tryFullCertificate(element: JsonObject): PartialResult<SslCertificate, ErrorMessage> {
    val pathValue = get(element, HttpRequestEnvironmentSslConfigUtil.PATH)
      .nonNull { ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.cert.obj.has.not.path.error"), element) }
      .map { PsiData(it.value, it) }
      .flatMap { toExistingPath(it.data, it.psi).map { path -> PsiData(path, it.psi) } }

    return pathValue.flatMap { path ->
      get(element, HttpRequestEnvironmentSslConfigUtil.FORMAT).flatMap { format ->
        when {
          // An explicit format must equal an enum constant name exactly, so the comparison is
          // case-sensitive. An unknown value gives an error listing every allowed name, placed on
          // the format element.
          format != null -> CertificateFormat.values().firstOrNull { it.name == format.value }?.let {
            PartialResult.Success(it)
          } ?: PartialResult.Error(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error",
                                                                         format.value, CertificateFormat.values().joinToString { it.name }), format))
          else -> CertificateFormat.guessFormat(path.data)?.let { PartialResult.Success(it) } ?:
                  PartialResult.Error(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error",
                                                                            path.data.extension, CertificateFormat.guessExplanation), path.psi))
        }
      }.map { SslCertificate(path.data, it) }
    }
  }

  private fun tryCertificateWithInlinedPath(element: JsonStringLiteral) = extractInlinedPath(element, CertificateFormat.Companion) { path, format ->
    SslCertificate(path, format)
  }

  /**
   * Follows the same steps as tryFullCertificate, but uses the private key formats and its own
   * message for a missing path.
   */
  private fun tryFullPrivateKey(element: JsonObject): PartialResult<SslCertificatePrivateKey, ErrorMessage> {
    val pathValue = get(element, HttpRequestEnvironmentSslConfigUtil.PATH)
      .nonNull { ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.obj.has.not.path.error"), element) }
      .map { PsiData(it.value, it) }
      .flatMap { toExistingPath(it.data, it.psi).map { path -> PsiData(path, it.psi) } }

    return pathValue.flatMap { path ->
      get(element, HttpRequestEnvironmentSslConfigUtil.FORMAT).flatMap { formatElement ->

          when {
            formatElement != null -> PrivateKeyFormat.values().firstOrNull { it.name == formatElement.value }?.let {
              PartialResult.Success(it)
            } ?: PartialResult.Error(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error",
                                                                           formatElement.value, PrivateKeyFormat.values().joinToString { f -> f.name }), formatElement))
            else -> PrivateKeyFormat.guessFormat(path.data)?.let { PartialResult.Success(it) } ?:
                    PartialResult.Error(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error",
                                                                              path.data.extension, PrivateKeyFormat.guessExplanation), path.psi))
          }
        }.map { SslCertificatePrivateKey(path.data, it) }
    }
  }

  private fun tryPrivateKeyInlinedPath(element: JsonStringLiteral) = extractInlinedPath(element, PrivateKeyFormat.Companion) { path, format ->
    SslCertificatePrivateKey(path, format)
  }

  /**
   * Shared by the string-literal forms of certificate and key. The path is the literal's text and
   * the format is always guessed. Being inline, the factory lambda is expanded at each call site.
   */
  private inline fun <T, R> extractInlinedPath(
    element: JsonStringLiteral,
    guessStrategy: SslFilesFormatGuessStrategy<T>,
    factory: (Path, T) -> R,
  ): PartialResult<R, ErrorMessage> {
    // An unresolved path is reported on the literal's parent, the enclosing property. A format
    // that cannot be guessed is reported on the literal itself.
    return toExistingPath(element.value, element.parent)
      .flatMap { path ->
        guessStrategy.guessFormat(path)?.let {
          HttpRequestEnvironmentSslConfigUtil.toSuccess(factory(path, it))
        } ?: HttpRequestEnvironmentSslConfigUtil.toError(ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error",
                                                                   path.extension, guessStrategy.guessExplanation), element))
      }
  }

  /**
   * Returns the first candidate path that exists. For example, "certs/a.pem" with hints ["/p",
   * "/q"] tries "certs/a.pem" against the working directory, then "/p/certs/a.pem", then
   * "/q/certs/a.pem".
   */
  private fun toExistingPath(value: String, element: PsiElement): PartialResult<Path, ErrorMessage> {
    // the path as written first, then resolved against each of the hint directories
    val paths = sequence {
      val path = Path.of(value)
      yield(path)
      // An absolute path is tried only as written, because resolving it against a hint would just
      // give the path back.
      if (!path.isAbsolute) {
        for (hint in pathResolveHints) {
          yield(Path.of(hint).resolve(value))
        }
      }
    }

    val isTestMode = ApplicationManager.getApplication().isUnitTestMode
    val checkedPaths = mutableListOf<String>()
    for (path in paths) {
      // In unit test mode, files held only in the in-memory TempFileSystem also count as existing.
      if (Files.exists(path) || (isTestMode && TempFileSystem.getInstance().findFileByPath(path.toString()) != null)) {
        return PartialResult.Success(path)
      }
      // Each candidate that does not exist is recorded in normalized form, so the error can list
      // everything that was tried.
      checkedPaths.add(path.normalize().toString())
    }

    // The error text is the unresolved-path message followed by the checked paths joined with
    // newlines, in the order they were tried.
    return HttpRequestEnvironmentSslConfigUtil.toError(ErrorMessage(
      checkedPaths.joinToString("\n", prefix = RestClientBundle.message("http.request.env.ssl.conf.unresolved.path.error", value)), element))
  }

  /**
   * An absent property is a successful null, not an error. Otherwise the allowed value types are
   * tried in order and the first match is returned as that type. A value of any other type
   * produces the property's error description, placed on the property element.
   */
  private fun <T : JsonValue> get(obj: JsonObject, property: ConfigurationProperty<T>): PartialResult<T?, ErrorMessage> {
    val value = obj.findProperty(property.propertyName)?.value ?: return nullSuccess()
    return property
      .valueTypes
      .asSequence()
      .mapNotNull { if (it.isInstance(value)) it.cast(value) else null }
      .firstOrNull()
      ?.let { PartialResult.Success(it) }
           ?: PartialResult.Error(ErrorMessage(property.errorDescription, value.parent))
  }

  @NlsSafe
  fun getPositionPrefix(element: PsiElement): String {
    // Gives an empty prefix when the file has no path or no document, so messages then show only
    // their description.
    return if (filePath == null || document == null) ""
    else {
      // The line number is zero-based and is shown plus one, while the column stays zero-based.
      // For example, an element at offset 25 on a line starting at offset 20 gives "path:2:5"
      // followed by a newline.
      val line = document.getLineNumber(element.startOffset)
      val column = element.startOffset - document.getLineStartOffset(line)
      "$filePath:${line + 1}:${column}\n"
    }
  }

  /**
   * An inner class, so it can use the enclosing object's file path and document to compute the
   * position prefix.
   */
  inner class ErrorMessage(@Nls private val description: String, val element: PsiElement) {
    /**
     * Recomputed on every access, which keeps the prefix matching the document's current offsets.
     */
    val message: String
      @Nls
      get() = "${getPositionPrefix(element)}$description"
  }

}

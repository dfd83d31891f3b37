/*
 * Reads the SSL configuration object of an HTTP client environment JSON and turns it into an
 * SslConfiguration, or into an SslConfiguration.Error that carries the first problem found.
 * parseConfiguration reads the certificate, the key, the insecure-connection flag and the
 * passphrase flag in that order, and whenError stops at the first failing step. Certificate and
 * key paths are resolved against pathResolveHints, and their formats are either named explicitly
 * or guessed from the file extension. Each error keeps the PSI element it came from, and the
 * position prefixes are passed to a context that adds them to later SSL error texts.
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
import com.intellij.httpClient.executor.util.PartialResult.ConcreteResult
import com.intellij.httpClient.executor.util.PartialResult.Success
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.get
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.toSuccessOr
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.vfs.ex.temp.TempFileSystem
import com.intellij.psi.PsiElement
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.extension

internal class SslConfigurationJsonObject(
  envJson: JsonObject,
  private val pathResolveHints: List<String>,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<SslConfiguration>(envJson, isScratch) {
  /**
   * A missing SSL section gives null, not an error; any parse failure keeps only its message
   * inside SslConfiguration.Error.
   */
  override fun extractConfiguration(): SslConfiguration? {
    return parseConfiguration()
      .mapError { error -> SslConfiguration.Error(error.message) }
      .get()
  }

  /**
   * The key and passphrase checks both depend on whether a certificate was found, so the
   * certificate must be read first.
   */
  private fun parseConfiguration(): ConcreteResult<SslConfiguration?, ErrorMessage> {
    val configurationObject = get(
      envJson,
      HttpRequestEnvironmentSslConfigUtil.SSL_CONFIGURATION
    ).whenError { return it }
    configurationObject ?: return nullSuccess()
    val certificate = getCertificate(configurationObject).whenError { return it }
    val key = getPrivateKey(configurationObject, hasCertificate = certificate != null).whenError { return it }
    val isInsecureConnection = getIsInsecureConnection(configurationObject).whenError { return it }
    // Position prefixes are only computed once every step has succeeded; a null certificate or key
    // leaves its prefix null.
    return getPassphrase(configurationObject, hasCertificate = certificate != null).map { passphrase ->
      val positionPrefix = getPositionPrefix(configurationObject)
      SslConfiguration.create(
        certificate?.data,
        key?.data,
        isInsecureConnection,
        JsonSslConfigurationContext(
          positionPrefix,
          certificate?.psi?.let { getPositionPrefix(it) },
          key?.psi?.let { getPositionPrefix(it) }
        ),
        passphrase,
      )
    }
  }

  /**
   * An object value is read as the full form with a path and an optional format; a string value is
   * read as a bare path whose format comes from its extension. Each result is paired with the
   * value's parent element, so later errors point at the whole property.
   */
  private fun getCertificate(configurationObject: JsonObject): ConcreteResult<PsiData<SslCertificate>?, ErrorMessage> {
    val valueObject = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.CERTIFICATE)
      .whenError { return it }
    return when (valueObject) {
      null -> nullSuccess()
      is JsonObject -> tryFullCertificate(valueObject).map { PsiData(it, valueObject.parent) }
      is JsonStringLiteral -> tryCertificateWithInlinedPath(valueObject).map { PsiData(it, valueObject.parent) }
      else -> error("Cannot be here")
    }
  }

  /**
   * A failure while parsing the key is returned as is, even when there is no certificate; the
   * missing-certificate error is raised only for a key that parsed successfully.
   */
  private fun getPrivateKey(configurationObject: JsonObject, hasCertificate: Boolean): ConcreteResult<PsiData<SslCertificatePrivateKey>?, ErrorMessage> {
    val valueObject = get(configurationObject, HttpRequestEnvironmentSslConfigUtil.KEY)
      .whenError { return it }
    val key = when (valueObject) {
      null -> nullSuccess()
      is JsonStringLiteral -> tryPrivateKeyInlinedPath(valueObject).map { PsiData(it, valueObject.parent) }
      is JsonObject -> tryFullPrivateKey(valueObject).map { PsiData(it, valueObject.parent) }
      else -> error("Cannot be here")
    }
    // A key makes no sense without a certificate
    if (!hasCertificate && key is Success) {
      // A null result means the key is absent, which is allowed without a certificate.
      key.result?.let {
        return ErrorMessage(RestClientBundle.message("http.request.env.ssl.conf.key.without.cert.error"), it.psi).toError()
      }
    }
    return key
  }

  /**
   * The stored flag is the inverse of the JSON boolean: a property holding false yields true, one
   * holding true yields false, and a missing property yields false.
   */
  private fun getIsInsecureConnection(configurationObject: JsonObject): ConcreteResult<Boolean, ErrorMessage> {
    return get(
      configurationObject,
      HttpRequestEnvironmentSslConfigUtil.INSECURE_CONNECTION
    ).map { property -> property?.let { !it.value } ?: false }
  }

  private fun getPassphrase(
    configurationObject: JsonObject,
    hasCertificate: Boolean,
  ): ConcreteResult<(suspend () -> String?)?, ErrorMessage> {
    val passphraseProperty = get(
      configurationObject,
      HttpRequestEnvironmentSslConfigUtil.HAS_CERTIFICATE_PASSPHRASE
    ).whenError { return it }
    // Both a missing property and an explicit false mean that no passphrase is needed.
    if (passphraseProperty?.value != true) {
      return nullSuccess()
    }
    // A passphrase flag without a certificate is reported on the flag's own property element.
    if (!hasCertificate) {
      return ErrorMessage(
        RestClientBundle.message("http.request.env.ssl.conf.has.passphrase.and.has.not.certificate.error"),
        passphraseProperty
      ).toError()
    }
    // The project is captured now so the lambda does not need the PSI tree when it runs later.
    val project = configurationObject.project
    // The passphrase is requested lazily, only when the certificate is actually loaded
    val passphrase: suspend () -> String? = { askCertificatePassphrase(project) }
    return passphrase.toSuccess()
  }

  /**
   * Steps: require a path property, resolve it to an existing file, then take the format by name
   * or guess it from the path's extension.
   */
  private fun tryFullCertificate(certificateObject: JsonObject): ConcreteResult<SslCertificate, ErrorMessage> {
    val path = get(certificateObject, HttpRequestEnvironmentSslConfigUtil.PATH)
      .nonNull {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.cert.obj.has.not.path.error"),
          certificateObject
        )
      }
      .map { PsiData(it.value, it) }
      .flatMap { pathData -> toExistingPath(pathData.data, pathData.psi).map { path -> PsiData(path, pathData.psi) } }
      .whenError { return it }
    val formatProp = get(certificateObject, HttpRequestEnvironmentSslConfigUtil.FORMAT)
      .whenError { return it }
    val format = if (formatProp != null) {
      // The name must match an enum constant exactly, so the comparison is case-sensitive; the
      // error lists every accepted name.
      CertificateFormat.values().firstOrNull { it.name == formatProp.value }.toSuccessOr {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error", formatProp.value, CertificateFormat.values().joinToString { it.name }),
          formatProp
        )
      }
    }
    else {
      // The guess uses the resolved path, so the extension in the error message comes from that
      // path.
      CertificateFormat.guessFormat(path.data).toSuccessOr {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error", path.data.extension, CertificateFormat.guessExplanation),
          path.psi
        )
      }
    }
    return format.map { format -> SslCertificate(path.data, format) }
  }

  private fun tryCertificateWithInlinedPath(literal: JsonStringLiteral): ConcreteResult<SslCertificate, ErrorMessage> {
    return extractInlinedPath(literal, CertificateFormat) { path, format ->
      SslCertificate(path, format)
    }
  }

  /**
   * This mirrors tryFullCertificate, but uses PrivateKeyFormat and the key-specific missing-path
   * message.
   */
  private fun tryFullPrivateKey(keyObject: JsonObject): ConcreteResult<SslCertificatePrivateKey, ErrorMessage> {
    val path = get(keyObject, HttpRequestEnvironmentSslConfigUtil.PATH)
      .nonNull {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.key.obj.has.not.path.error"),
          keyObject
        )
      }
      .map { PsiData(it.value, it) }
      .flatMap { pathData ->
        toExistingPath(pathData.data, pathData.psi)
          .map { path -> PsiData(path, pathData.psi) }
      }
      .whenError { return it }
    val formatProp = get(keyObject, HttpRequestEnvironmentSslConfigUtil.FORMAT)
      .whenError { return it }
    val format = if (formatProp != null) {
      PrivateKeyFormat.values().firstOrNull { it.name == formatProp.value }.toSuccessOr {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.unknown.format.error", formatProp.value, PrivateKeyFormat.values().joinToString { it.name }),
          formatProp
        )
      }
    }
    else {
      PrivateKeyFormat.guessFormat(path.data).toSuccessOr {
        ErrorMessage(
          RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error", path.data.extension, PrivateKeyFormat.guessExplanation),
          path.psi
        )
      }
    }
    return format.map { format -> SslCertificatePrivateKey(path.data, format) }
  }

  private fun tryPrivateKeyInlinedPath(literal: JsonStringLiteral): ConcreteResult<SslCertificatePrivateKey, ErrorMessage> {
    return extractInlinedPath(literal, PrivateKeyFormat) { path, format ->
      SslCertificatePrivateKey(path, format)
    }
  }

  /**
   * The inline helper shared by the string forms of the certificate and the key; the early return
   * from whenError leaves this helper, and the caller returns its result directly.
   */
  private inline fun <T : Any, R : Any> extractInlinedPath(
    literal: JsonStringLiteral,
    guessStrategy: SslFilesFormatGuessStrategy<T>,
    factory: (Path, T) -> R,
  ): ConcreteResult<R, ErrorMessage> {
    // Unlike the object forms, a path error here points at the literal's parent, while a format
    // error points at the literal itself.
    val path = toExistingPath(literal.value, literal.parent).whenError { return it }

    val format = guessStrategy.guessFormat(path)
    if (format == null) {
      return ErrorMessage(
        RestClientBundle.message("http.request.env.ssl.conf.guess.format.from.extension.error", path.extension, guessStrategy.guessExplanation),
        literal
      ).toError()
    }

    return factory(path, format).toSuccess()
  }

  /**
   * Candidates are tried in the order of the hints, and the first one that exists wins. For
   * example, with hints /a and /b and "c.pem", it checks /a/c.pem and then /b/c.pem. An absolute
   * pathString resolves to itself for every hint.
   */
  private fun toExistingPath(pathString: @NlsSafe String, element: PsiElement): ConcreteResult<Path, ErrorMessage> {
    // The sequence is lazy, so hints after the first match are never turned into paths.
    val paths = sequence {
      for (hint in pathResolveHints) {
        yield(Path.of(hint).resolve(pathString))
      }
    }
    val isTestMode = ApplicationManager.getApplication().isUnitTestMode
    val checkedPaths = mutableListOf<@NlsSafe String>()
    paths.forEach { path ->
      // In tests the files may live only in the in-memory temp file system
      if (Files.exists(path) || isTestMode && TempFileSystem.getInstance().findFileByPath(path.toString()) != null) {
        return Success(path)
      }
      // Normalized forms are collected so the error shows every location that was tried.
      checkedPaths.add(path.normalize().toString())
    }
    // With no hints, nothing is checked and the error holds only this message.
    val message = RestClientBundle.message("http.request.env.ssl.conf.unresolved.path.error", pathString)
    return ErrorMessage(
      checkedPaths.joinToString(separator = "\n", prefix = message),
      element,
    ).toError()
  }

  /**
   * Holds the position prefixes of the configuration, certificate and key elements, so SSL errors
   * found later can be placed in the environment file.
   */
  private class JsonSslConfigurationContext(
    val configurationElement: @NlsSafe String?,
    val certificateElement: @NlsSafe String?,
    val keyElement: @NlsSafe String?,
  ) : SslConfigurationContext {
    override fun getErrorMessage(error: SslErrorDescriptor, description: String): String {
      val element = when (error) {
        SslErrorDescriptor.CERTIFICATE -> certificateElement
        SslErrorDescriptor.KEY -> keyElement
        SslErrorDescriptor.CONFIGURATION -> configurationElement
      }
      // A null prefix leaves the description unchanged.
      return "${element ?: ""}$description"
    }
  }
}

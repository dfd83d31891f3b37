package com.intellij.httpClient.execution.ssl

import java.nio.file.Path
import kotlin.io.path.extension

/** Guesses the format of a certificate or key file from its extension, and says how in [guessExplanation]. */
interface SslFilesFormatGuessStrategy<T : Any> {
  val guessExplanation: String

  fun guessFormat(path: Path): T?
}

/** The formats a client certificate is read in: PEM (with the certificate chain) or PKCS#12 (with its key). */
enum class CertificateFormat {
  PEM, PKCS12;

  companion object : SslFilesFormatGuessStrategy<CertificateFormat> {
    override val guessExplanation: String = "PEM for .pem, .crt, .cer; PKCS12 for .p12, .pfx"

    override fun guessFormat(path: Path): CertificateFormat? = when (path.extension.lowercase()) {
      "pem", "crt", "cer" -> PEM
      "p12", "pfx" -> PKCS12
      else -> null
    }
  }
}

/** The formats a private key is read in: PEM (PKCS#8) or DER (PKCS#8, binary). */
enum class PrivateKeyFormat {
  PEM, DER;

  companion object : SslFilesFormatGuessStrategy<PrivateKeyFormat> {
    override val guessExplanation: String = "PEM for .pem, .key; DER for .der"

    override fun guessFormat(path: Path): PrivateKeyFormat? = when (path.extension.lowercase()) {
      "pem", "key" -> PEM
      "der" -> DER
      else -> null
    }
  }
}

class SslCertificate(val path: Path, val format: CertificateFormat)

class SslCertificatePrivateKey(val path: Path, val format: PrivateKeyFormat)

/** The part of an SSL configuration an error is about. */
enum class SslErrorDescriptor { CERTIFICATE, KEY, CONFIGURATION }

/** Where an SSL configuration came from, for its errors. */
interface SslConfigurationContext {
  /** [description] of an error about [error], with the place it concerns. */
  fun getErrorMessage(error: SslErrorDescriptor, description: String): String
}

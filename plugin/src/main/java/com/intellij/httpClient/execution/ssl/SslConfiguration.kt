package com.intellij.httpClient.execution.ssl

import com.intellij.execution.ExecutionException
import java.nio.file.Files
import java.security.KeyFactory
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.security.spec.PKCS8EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.EncryptedPrivateKeyInfo
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

/**
 * SSL settings of a request, read from the SSL section of a private environment file: the client certificate (a PEM
 * chain with its key, or a PKCS#12 store), whether the host's certificate is verified, and the passphrase, asked for
 * when the certificate is loaded. An [Error] stands for a section that could not be read.
 */
sealed class SslConfiguration {
  /** The SSL context a request is sent with; [defaultTrustManager] is the IDE's, used when the host is verified. */
  @Throws(ExecutionException::class)
  abstract suspend fun createSslContext(defaultTrustManager: TrustManager?): SSLContext

  class Error(val message: String) : SslConfiguration() {
    override suspend fun createSslContext(defaultTrustManager: TrustManager?): SSLContext = throw ExecutionException(message)
  }

  private class Configured(
    private val certificate: SslCertificate?,
    private val key: SslCertificatePrivateKey?,
    private val isInsecureConnection: Boolean,
    private val context: SslConfigurationContext,
    private val passphrase: (suspend () -> String?)?,
  ) : SslConfiguration() {
    override suspend fun createSslContext(defaultTrustManager: TrustManager?): SSLContext {
      val password = passphrase?.let { it() ?: throw error(SslErrorDescriptor.CERTIFICATE, "No passphrase was given for the client certificate") }
      val keyManagers = certificate?.let { certificate ->
        val store = loadStore(certificate, password)
        if (!store.containsKey) throw error(SslErrorDescriptor.KEY, "The client certificate has no private key")
        KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(store.keyStore, password.orEmpty().toCharArray()) }.keyManagers
      }
      val trustManagers = if (isInsecureConnection) arrayOf<TrustManager>(TRUST_ALL) else defaultTrustManager?.let { arrayOf(it) }
      return SSLContext.getInstance("TLS").apply { init(keyManagers, trustManagers, null) }
    }

    private fun loadStore(certificate: SslCertificate, password: String?): SslCertStore = try {
      when (certificate.format) {
        CertificateFormat.PKCS12 -> SslCertStore.Ready(KeyStore.getInstance("PKCS12").apply {
          Files.newInputStream(certificate.path).use { load(it, password.orEmpty().toCharArray()) }
        })
        CertificateFormat.PEM -> SslCertStore.Raw().apply {
          // Only the certificate blocks go to the factory: a PEM file may hold the key as well (a file without blocks is DER).
          val bytes = Files.readAllBytes(certificate.path)
          val blocks = PEM_CERTIFICATE.findAll(String(bytes)).joinToString("\n") { it.value }
          val chain = CertificateFactory.getInstance("X.509").generateCertificates((if (blocks.isEmpty()) bytes else blocks.toByteArray()).inputStream()).toList()
          if (chain.isEmpty()) throw error(SslErrorDescriptor.CERTIFICATE, "The file holds no certificate")
          addCertificate(chain.first())
          addIntermediates(chain.drop(1))
          // Without a key file, the key is read from the certificate's own PEM file.
          val keyPath = key?.path ?: certificate.path
          readPrivateKey(Files.readAllBytes(keyPath), key?.format ?: PrivateKeyFormat.PEM, chain.first() as X509Certificate, password)?.let { addPrivateKey(it, password) }
        }
      }
    }
    catch (e: ExecutionException) {
      throw e
    }
    catch (e: Exception) {
      throw error(SslErrorDescriptor.CERTIFICATE, "Cannot read the client certificate: ${e.message ?: e}")
    }

    /**
     * A PKCS#8 key, in PEM (`BEGIN PRIVATE KEY`, or `BEGIN ENCRYPTED PRIVATE KEY` decrypted with [password]) or DER; null
     * when a PEM file holds none.
     */
    private fun readPrivateKey(bytes: ByteArray, format: PrivateKeyFormat, certificate: X509Certificate, password: String?): PrivateKey? {
      val spec = when (format) {
        PrivateKeyFormat.DER -> PKCS8EncodedKeySpec(bytes)
        PrivateKeyFormat.PEM -> {
          val block = PEM_KEY.find(String(bytes)) ?: return null
          val der = Base64.getMimeDecoder().decode(block.groupValues[2])
          if (block.groupValues[1].isEmpty()) PKCS8EncodedKeySpec(der) else decrypt(EncryptedPrivateKeyInfo(der), password)
        }
      }
      return KeyFactory.getInstance(certificate.publicKey.algorithm).generatePrivate(spec)
    }

    /** The key of [info], encrypted with PBES2 (as `openssl pkcs8 -topk8 -v2` writes it), decrypted with [password]. */
    private fun decrypt(info: EncryptedPrivateKeyInfo, password: String?): PKCS8EncodedKeySpec {
      val algorithm = info.algParameters.toString()
      val key = SecretKeyFactory.getInstance(algorithm).generateSecret(PBEKeySpec(password.orEmpty().toCharArray()))
      return info.getKeySpec(Cipher.getInstance(algorithm).apply { init(Cipher.DECRYPT_MODE, key, info.algParameters) })
    }

    private fun error(descriptor: SslErrorDescriptor, description: String) = ExecutionException(context.getErrorMessage(descriptor, description))
  }

  companion object {
    private val PEM_KEY = Regex("-----BEGIN ((?:ENCRYPTED )?)PRIVATE KEY-----([A-Za-z0-9+/=\\s]+)-----END \\1PRIVATE KEY-----")
    private val PEM_CERTIFICATE = Regex("-----BEGIN CERTIFICATE-----[A-Za-z0-9+/=\\s]+-----END CERTIFICATE-----")

    /** Trusts every host certificate: for a section that does not verify the host (`verifyHostCertificate: false`). */
    private val TRUST_ALL = object : X509TrustManager {
      override fun checkClientTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

      override fun checkServerTrusted(chain: Array<out X509Certificate>?, authType: String?) {}

      override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

    @JvmStatic
    fun create(certificate: SslCertificate?,
               key: SslCertificatePrivateKey?,
               isInsecureConnection: Boolean,
               context: SslConfigurationContext,
               passphrase: (suspend () -> String?)?): SslConfiguration =
      Configured(certificate, key, isInsecureConnection, context, passphrase)
  }
}

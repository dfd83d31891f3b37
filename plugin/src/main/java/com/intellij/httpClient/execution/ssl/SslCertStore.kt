/*
 * Holds client SSL key material, either as a finished KeyStore (Ready) or as pieces gathered one
 * by one (Raw) that are built into an in-memory JKS store on demand. Before Raw's keyStore is
 * read, a private key and at least one certificate must be added, or require throws
 * IllegalArgumentException.
 */
package com.intellij.httpClient.execution.ssl

import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.Certificate

sealed class SslCertStore {
  open val containsKey: Boolean
    get() = true
  abstract val keyStore: KeyStore

  class Ready(override val keyStore: KeyStore) : SslCertStore()
  class Raw : SslCertStore() {
    private val certificates: MutableList<Certificate> = mutableListOf()
    private lateinit var privateKey: PrivateKey
    private var passphrase: String? = null

    override val containsKey: Boolean
      get() = this::privateKey.isInitialized

    fun addCertificate(certificate: Certificate) {
      // Each new certificate goes to the front of the chain. For example, intermediates [I1, I2]
      // followed by addCertificate(C) gives [C, I1, I2].
      certificates.add(0, certificate)
    }

    fun addIntermediates(certificates: List<Certificate>) {
      this.certificates += certificates
    }

    /**
     * A later call replaces the earlier key and passphrase.
     */
    fun addPrivateKey(privateKey: PrivateKey, passphrase: String?) {
      this.privateKey = privateKey
      this.passphrase = passphrase
    }

    override val keyStore: KeyStore
      get() {
        require(this::privateKey.isInitialized)
        require(certificates.isNotEmpty())
        return createKeyStore().apply {
          setEntry(
            KEY_ALIAS,
            KeyStore.PrivateKeyEntry(privateKey, certificates.toTypedArray()),
            KeyStore.PasswordProtection((passphrase ?: "").toCharArray())
          )
        }
      }
  }

  companion object {
    private const val KEY_ALIAS = "key"
    private const val JKS_STORE = "JKS"

    /**
     * Loading with null input creates an empty store, which is needed before setEntry can be
     * called.
     */
    private fun createKeyStore(): KeyStore = KeyStore.getInstance(JKS_STORE).also { it.load(null, null) }
  }
}

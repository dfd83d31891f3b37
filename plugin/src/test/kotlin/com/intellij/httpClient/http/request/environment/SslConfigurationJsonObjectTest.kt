package com.intellij.httpClient.http.request.environment

import com.intellij.httpClient.execution.ssl.SslConfiguration
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import host.Host
import host.launch
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.security.PrivateKey
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLServerSocket
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

/** Client certificates from the private environment file, against a loopback TLS server that requires one. */
class SslConfigurationJsonObjectTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: SSLServerSocket

  /** client.p12 (passphrase "secret"), cert.pem with its chain, key.pem and key.der (PKCS#8), made with the JDK's keytool. */
  private fun makeCertificates() {
    val keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString()
    fun keytool(vararg args: String) =
      assertEquals(0, ProcessBuilder(keytool, *args).directory(dir.toFile()).redirectErrorStream(true).start().apply { waitFor(60, TimeUnit.SECONDS) }.exitValue())
    for ((name, password) in listOf("client" to "secret", "server" to "changeit")) {
      keytool("-genkeypair", "-keyalg", "RSA", "-alias", name, "-dname", "CN=$name", "-validity", "36500", "-storetype", "PKCS12",
              "-keystore", "$name.p12", "-storepass", password)
    }
    keytool("-exportcert", "-rfc", "-alias", "client", "-keystore", "client.p12", "-storepass", "secret", "-file", "cert.pem")
    val key = KeyStore.getInstance("PKCS12").apply { Files.newInputStream(dir.resolve("client.p12")).use { load(it, "secret".toCharArray()) } }
      .getKey("client", "secret".toCharArray()) as PrivateKey
    Files.write(dir.resolve("key.der"), key.encoded)
    Files.writeString(dir.resolve("key.pem"), "-----BEGIN PRIVATE KEY-----\n${Base64.getMimeEncoder().encodeToString(key.encoded)}\n-----END PRIVATE KEY-----\n")
  }

  @BeforeEach
  fun startServer() {
    makeCertificates()
    val serverKeys = KeyStore.getInstance("PKCS12").apply { Files.newInputStream(dir.resolve("server.p12")).use { load(it, "changeit".toCharArray()) } }
    val clientCertificate = KeyStore.getInstance("PKCS12").apply { Files.newInputStream(dir.resolve("client.p12")).use { load(it, "secret".toCharArray()) } }
      .getCertificate("client")
    val trusted = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("client", clientCertificate) }
    val context = SSLContext.getInstance("TLS").apply {
      init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(serverKeys, "changeit".toCharArray()) }.keyManagers,
           TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(trusted) }.trustManagers, null)
    }
    server = (context.serverSocketFactory.createServerSocket(0) as SSLServerSocket).apply { needClientAuth = true }
    thread(isDaemon = true) {
      while (!server.isClosed) {
        runCatching {
          server.accept().use { socket ->
            val reader = socket.getInputStream().bufferedReader()
            while (reader.readLine().orEmpty().isNotEmpty()) Unit
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\nContent-Length: 14\r\nConnection: close\r\n\r\nclient trusted".toByteArray())
          }
        }
      }
    }
  }

  @AfterEach
  fun stopServer() = server.close()

  private fun run(privateEnv: String, vararg options: String): String {
    Files.writeString(dir.resolve("http-client.private.env.json"), privateEnv)
    Files.writeString(dir.resolve("a.http"), "GET https://localhost:${server.localPort}/\n")
    return launch(dir, "run", "a.http", "--env", "dev", *options)
  }

  private fun ssl(section: String) = """{"dev": {"SSLConfiguration": $section}}"""

  @Test
  fun `a run sends the client certificate of the private environment, and without one the handshake fails`() {
    val out = run(ssl("""{"clientCertificate": "cert.pem", "clientCertificateKey": "key.pem", "verifyHostCertificate": false}"""))
    assertTrue(out.contains("HTTP/1.1 200 OK") && out.contains("client trusted"), out)
    Files.writeString(dir.resolve("http-client.env.json"), ssl("""{"clientCertificate": "cert.pem", "clientCertificateKey": "key.pem", "verifyHostCertificate": false}"""))
    // The section in the public file is not read.
    assertFalse(run("""{"dev": {}}""").contains("client trusted"))
  }

  @Test
  fun `the passphrase is asked for, kept by the intention and read back when the certificate is loaded`() {
    val env = "{\"dev\": {\"SSLConfiguration\": {\n\"clientCertificate\": {\"path\": \"client.p12\"}, \"verifyHostCertificate\": false,\n\"hasCertificatePassphrase\": true}}}"
    val failed = run(env)
    assertTrue(failed.contains("[dialog] SSL certificate passphrase: Enter the SSL certificate passphrase of the 'dev' environment\n"), failed)
    assertTrue(failed.contains("http-client.private.env.json:2:0\nNo passphrase was given for the client certificate"), failed)
    assertEquals("3:1 Set SSL certificate passphrase\n", launch(dir, "markers", "http-client.private.env.json"))
    launch(dir, "intention", "http-client.private.env.json", "3:3", "passphrase", "--var", "passphrase=secret")
    assertFalse(Files.readString(dir.resolve("http-client.private.env.json")).contains("secret"))
    val out = run(env)
    assertTrue(out.contains("client trusted") && !out.contains("[dialog]"), out)
  }

  @Test
  fun `a PEM file holding the key too, and an encrypted key with its passphrase, send the certificate, and a wrong passphrase fails`() {
    Files.writeString(dir.resolve("both.pem"), Files.readString(dir.resolve("cert.pem")) + Files.readString(dir.resolve("key.pem")))
    assertTrue(run(ssl("""{"clientCertificate": "both.pem", "verifyHostCertificate": false}""")).contains("client trusted"))
    val openssl = ProcessBuilder("openssl", "pkcs8", "-topk8", "-v2", "aes-256-cbc", "-in", "key.pem", "-out", "encrypted.pem", "-passout", "pass:s3cret")
    assertEquals(0, openssl.directory(dir.toFile()).start().waitFor())
    val section = """{"clientCertificate": "cert.pem", "clientCertificateKey": "encrypted.pem", "hasCertificatePassphrase": true, "verifyHostCertificate": false}"""
    val wrong = run("""{"dev": {"SSLConfiguration": $section}, "ok": {"SSLConfiguration": $section}}""", "--var", "passphrase=wrong")
    assertTrue(wrong.contains("Cannot read the client certificate") && !wrong.contains("client trusted"), wrong)
    assertTrue(launch(dir, "run", "a.http", "--env", "ok", "--var", "passphrase=s3cret").contains("client trusted"))
  }

  private fun configuration(privateEnv: String): SslConfiguration? {
    val envFile = Files.writeString(dir.resolve("http-client.private.env.json"), privateEnv)
    // A new time for each text, so the file is read again even when two texts have the same length.
    Files.setLastModifiedTime(envFile, java.nio.file.attribute.FileTime.fromMillis(System.currentTimeMillis() + privateEnv.hashCode()))
    val project = Host.openProject(dir)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(envFile)!!)!!
    return HttpRequestEnvironment.create(project, "dev", file).sslConfiguration
  }

  private fun error(section: String) = (configuration(ssl(section)) as SslConfiguration.Error).message.substringAfter("http-client.private.env.json:")

  @Test
  fun `certificate and key paths are read as strings or objects, with the format from the extension or given`() {
    Files.copy(dir.resolve("cert.pem"), dir.resolve("cert.crt"))
    Files.copy(dir.resolve("cert.pem"), dir.resolve("cert.bin"))
    for (section in listOf("""{"clientCertificate": "cert.crt", "clientCertificateKey": {"path": "key.der"}}""",
                           """{"clientCertificate": "${dir.resolve("cert.pem")}", "clientCertificateKey": "key.pem"}""",
                           """{"clientCertificate": {"path": "cert.bin", "format": "PEM"}, "clientCertificateKey": "key.pem"}""")) {
      runBlocking { configuration(ssl(section))!!.createSslContext(null) }
    }
    assertEquals(null, configuration("""{"dev": {"host": "x"}}"""))
  }

  @Test
  fun `a wrong section ends with the place and the reason`() {
    Files.writeString(dir.resolve("cert.txt"), "")
    assertEquals("1:9\n'SSLConfiguration' must be an object", error("true"))
    assertEquals("1:30\n'clientCertificate' must be an object or a path string", error("""{"clientCertificate": 1}"""))
    assertEquals("1:30\nA client certificate key is given without a client certificate", error("""{"clientCertificateKey": "key.pem"}"""))
    assertEquals("1:58\nA certificate passphrase is required, but no client certificate is given", error("""{"hasCertificatePassphrase": true}"""))
    assertEquals("1:51\nThe client certificate has no 'path'", error("""{"clientCertificate": {"format": "PEM"}}"""))
    assertEquals("1:82\nUnknown format 'JKS', expected one of: PEM, PKCS12", error("""{"clientCertificate": {"path": "cert.pem", "format": "JKS"}}"""))
    assertEquals("1:51\nCannot tell the format from the extension 'txt' (PEM for .pem, .crt, .cer; PKCS12 for .p12, .pfx); set 'format'",
                 error("""{"clientCertificate": "cert.txt"}"""))
    assertEquals("1:30\nFile 'nope.pem' not found; looked at:\n${dir.resolve("nope.pem")}", error("""{"clientCertificate": "nope.pem"}"""))
  }
}

package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CodeChallengeMethod
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter.Usage
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.auth.oauth2.PKCEParams
import com.intellij.httpClient.http.request.environment.impl.HttpRequestSyntheticAwareEnvironment
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.sun.net.httpserver.HttpServer
import host.Host
import host.launch
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList

/** Tokens from the environment's auth configurations, got from a loopback authorization server through the run. */
class HttpClientAuthTest {
  @TempDir
  lateinit var dir: Path

  private lateinit var server: HttpServer
  private val url get() = "http://127.0.0.1:${server.address.port}"

  /** The forms posted to the token and device URLs, with their Authorization header. */
  private val posted = CopyOnWriteArrayList<Pair<Map<String, String>, String?>>()

  private fun form(text: String) = text.split('&').filter { it.isNotEmpty() }
    .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('='), Charsets.UTF_8) }

  @BeforeEach
  fun startServer() {
    server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    server.createContext("/") { exchange ->
      val query = form(exchange.requestURI.rawQuery.orEmpty())
      val body = form(String(exchange.requestBody.readAllBytes()))
      if (exchange.requestMethod == "POST") posted += body to exchange.requestHeaders.getFirst("Authorization")
      val (status, answer) = when (exchange.requestURI.path) {
        "/data" -> 200 to "{\"auth\": \"${exchange.requestHeaders.getFirst("Authorization")}\"}"
        "/authorize" -> {
          val location = query["redirect_uri"] + if (query["response_type"] == "token") "#access_token=implicit-1" else "?code=c0de&state=${query["state"]}"
          exchange.responseHeaders.add("Location", "/login?next=" + java.net.URLEncoder.encode(location, Charsets.UTF_8))
          302 to ""
        }
        "/login" -> 302.also { exchange.responseHeaders.add("Location", query["next"]) } to ""
        "/device" -> 200 to "{\"device_code\": \"d1\", \"user_code\": \"U-1\", \"verification_uri\": \"$url/verify\", \"interval\": 0}"
        "/verify" -> 200 to "enter the code"
        else -> when (body["grant_type"]) {
          "client_credentials" -> if (exchange.requestHeaders.getFirst("Authorization") == "Basic " + Base64.getEncoder().encodeToString("app:s3cr3t".toByteArray()))
            200 to "{\"access_token\": \"cc-${posted.size}\", \"expires_in\": 3600}"
          else 401 to "{\"error\": \"invalid_client\", \"error_description\": \"Unknown client\"}"
          "password" -> 200 to "{\"access_token\": \"pw-1\", \"refresh_token\": \"r-1\", \"expires_in\": 0}"
          "refresh_token" -> 200 to "{\"access_token\": \"pw-2\"}"
          "authorization_code" -> {
            val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(body["code_verifier"]!!.toByteArray()))
            200 to "{\"access_token\": \"code-${body["code"]}-$challenge\"}"
          }
          else -> if (posted.count { it.first["device_code"] != null } < 2) 400 to "{\"error\": \"authorization_pending\"}" else 200 to "{\"access_token\": \"device-1\"}"
        }
      }
      exchange.responseHeaders.add("Content-Type", "application/json")
      val bytes = answer.toByteArray()
      exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
      exchange.responseBody.use { it.write(bytes) }
    }
    server.start()
  }

  @AfterEach
  fun stopServer() = server.stop(0)

  private fun env(auth: String) =
    Files.writeString(dir.resolve("http-client.env.json"), """{"dev": {"Security": {"Auth": {"api": {$auth}}}}}""").also {
      Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"secret": "s3cr3t"}}""")
    }

  /** Runs two requests that use the token of `api`. */
  private fun run(auth: String): String {
    env(auth)
    Files.writeString(dir.resolve("a.http"), "GET $url/data\nAuthorization: Bearer {{\$auth.token(\"api\")}}\n\n###\nGET $url/data\nAuthorization: Bearer {{\$auth.token(\"api\")}}\n")
    return launch(dir, "run", "a.http", "--env", "dev")
  }

  @Test
  fun `client credentials get a token once, and both requests carry it`() {
    val out = run(""""Type": "OAuth2", "Grant Type": "Client Credentials", "Token URL": "$url/token", "Client ID": "app", "Client Secret": "{{secret}}"""")
    assertEquals(listOf(mapOf("grant_type" to "client_credentials")), posted.map { it.first })
    assertEquals(2, Regex("\"auth\": \"Bearer cc-1\"").findAll(out).count(), out)
    assertTrue(out.contains("Test 'Request sent' passed\nResponse received: 200\n{\n  \"access_token\": \"**Access Token**\","), out)
    assertTrue(out.contains("Authorization: Basic **Client Credentials**") && !out.contains(Base64.getEncoder().encodeToString("app:s3cr3t".toByteArray())), out)
    assertTrue(out.contains("oauth.used {oauth2ExecutionType=CLIENT_CREDENTIALS, status=SUCCESS}") &&
               out.contains("oauth.used {oauth2ExecutionType=USE_EXISTING, status=SUCCESS}"), out)
  }

  @Test
  fun `a password grant token is refreshed once expired, and the password is masked in the log`() {
    val out = run(""""Type": "OAuth2", "Grant Type": "Password", "Token URL": "$url/token", "Client ID": "app", "Username": "ann", "Password": "pa55word"""")
    assertEquals(listOf("password", "refresh_token"), posted.map { it.first["grant_type"] })
    assertEquals("r-1", posted[1].first["refresh_token"])
    assertTrue(out.contains("\"auth\": \"Bearer pw-1\"") && out.contains("\"auth\": \"Bearer pw-2\""), out)
    assertTrue(out.contains("password=**Password**") && !out.contains("pa55word"), out)
  }

  @Test
  fun `authorization code with PKCE and implicit grants finish in the browser at the redirect URL`() {
    val out = run(""""Type": "OAuth2", "Grant Type": "Authorization Code", "Auth URL": "$url/authorize", "Token URL": "$url/token",
                      "Redirect URL": "http://app.example/cb", "Client ID": "app", "State": "st", "PKCE": true""")
    val challenge = Regex("code_challenge=([^&\\s]+)&code_challenge_method=S256").find(out)!!.groupValues[1]
    assertTrue(out.contains("\"auth\": \"Bearer code-c0de-$challenge\""), out)
    assertTrue(out.contains("Redirect handled\nURL: http://app.example/cb?code=**Code**&state=st\nTest 'Redirect handled' passed"), out)
    posted.clear()
    val implicit = run(""""Type": "OAuth2", "Grant Type": "Implicit", "Auth URL": "$url/authorize", "Redirect URL": "http://app.example/cb", "Client ID": "app"""")
    assertTrue(implicit.contains("\"auth\": \"Bearer implicit-1\"") && posted.isEmpty(), implicit)
    assertTrue(implicit.contains("URL: http://app.example/cb#access_token=**Access Token**\n"), implicit)
  }

  @Test
  fun `the device flow polls the token URL until the person has entered the code`() {
    val out = run(""""Type": "OAuth2", "Grant Type": "Device Authorization", "Device Auth URL": "$url/device", "Token URL": "$url/token", "Client ID": "app",
                      "Start Polling After Browser": true""")
    assertEquals(listOf(null, "d1", "d1"), posted.map { it.first["device_code"] })
    assertTrue(out.contains("Enter the code U-1 at $url/verify") && out.contains("\"auth\": \"Bearer device-1\""), out)
  }

  @Test
  fun `a mock configuration gives its token with no request`() {
    val out = run(""""Type": "Mock", "Token": "t1"""")
    assertTrue(out.contains("\"auth\": \"Bearer t1\"") && posted.isEmpty(), out)
  }

  @Test
  fun `a wrong configuration or a refused token request ends the run with the reason`() {
    val missing = run(""""Type": "OAuth2", "Grant Type": "Client Credentials", "Client ID": "app"""")
    assertTrue(missing.contains("Authentication failed\n${dir.resolve("http-client.env.json")}:1:38\n'Token URL' is missing"), missing)
    val magic = run(""""Type": "OAuth2", "Grant Type": "Magic", "Client ID": "app"""")
    assertTrue(magic.contains("1:71\nUnknown grant type 'Magic'"), magic)
    val refused = run(""""Type": "OAuth2", "Grant Type": "Client Credentials", "Token URL": "$url/token", "Client ID": "app", "Client Secret": "no"""")
    assertTrue(refused.contains("Authentication failed\nToken request to $url/token failed: 401 Unknown client") && !refused.contains("\"auth\""), refused)
    Files.writeString(dir.resolve("http-client.private.env.json"), """{"dev": {"Security": {"Auth": {"mine": {"Type": "Mock", "Token": "t"}}}}}""")
    Files.writeString(dir.resolve("a.http"), "GET $url/data\nAuthorization: Bearer {{\$auth.token(\"mine\")}}\n")
    val private = launch(dir, "run", "a.http", "--env", "dev")
    assertTrue(private.contains("Auth configurations belong in the public environment file"), private)
  }

  private fun extract(auth: String): PartialResult.ConcreteResult<AuthConfiguration<*>, String> {
    val file = env(auth)
    val project = Host.openProject(dir)
    val psi = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(file)!!)!!
    val environment = HttpRequestEnvironment.create(project, "dev", psi) as HttpRequestSyntheticAwareEnvironment
    val envObject = HttpRequestEnvironment.findEnvironmentObjectInFile(project, "dev", psi.virtualFile)!!
    return HttpClientEnvironmentAuthConfigExtractor("api", environment, envObject, false).extractConfiguration()
  }

  private fun oauth(fields: String) = (extract(""""Type": "OAuth2", "Client ID": "app", $fields""") as PartialResult.Success).result.config as OAuth2Config

  private fun error(fields: String) = (extract(""""Type": "OAuth2", "Client ID": "app", $fields""") as PartialResult.Error).error.substringAfter('\n')

  @Test
  fun `PKCE is off, SHA-256 or as given, and a given verifier must be long enough and plain`() {
    val code = """"Grant Type": "Authorization Code", "Auth URL": "a", "Token URL": "t""""
    assertEquals(null, (oauth("$code, \"PKCE\": false").grantType as GrantType.AuthorizationCode).pkce)
    assertEquals(PKCEParams(CodeChallengeMethod.SHA_256, null), (oauth("$code, \"PKCE\": true").grantType as GrantType.AuthorizationCode).pkce)
    val verifier = "v".repeat(43)
    assertEquals(PKCEParams(CodeChallengeMethod.PLAIN, verifier),
                 (oauth("$code, \"PKCE\": {\"Code Challenge Method\": \"Plain\", \"Code Verifier\": \"$verifier\"}").grantType as GrantType.AuthorizationCode).pkce)
    assertEquals("The code verifier has 3 characters; it must have 43 to 128", error("$code, \"PKCE\": {\"Code Verifier\": \"abc\"}"))
    assertEquals("The code verifier may not hold '!'", error("$code, \"PKCE\": {\"Code Verifier\": \"${"v".repeat(42)}!\"}"))
    assertTrue(error("$code, \"PKCE\": {\"Code Challenge Method\": \"MD5\"}").startsWith("Unknown code challenge method 'MD5'"))
  }

  @Test
  fun `client authentication follows the secret unless given, and a secret is needed for it`() {
    val grant = """"Grant Type": "Client Credentials", "Token URL": "t""""
    assertEquals(ClientAuthentication.BASIC, oauth("$grant, \"Client Secret\": \"s\"").clientAuthentication)
    assertEquals(ClientAuthentication.NONE, oauth(grant).clientAuthentication)
    assertEquals(ClientAuthentication.NONE, oauth("$grant, \"Client Secret\": \"s\", \"Client Credentials\": false").clientAuthentication)
    assertEquals(ClientAuthentication.IN_BODY, oauth("$grant, \"Client Secret\": \"s\", \"Client Credentials\": \"in body\"").clientAuthentication)
    assertEquals("These client credentials need a 'Client Secret'", error("$grant, \"Client Credentials\": true"))
    assertEquals("Unknown client credentials 'post', expected none, basic or in body", error("$grant, \"Client Secret\": \"s\", \"Client Credentials\": \"post\""))
  }

  @Test
  fun `custom parameters are strings, objects with a use, or arrays of them, and fields take environment variables`() {
    val config = oauth(""""Grant Type": "Client Credentials", "Token URL": "{{secret}}/{{nope}}",
                         "Custom Request Parameters": {"a": "1", "b": {"Value": "2", "Use": "In Token Request"}, "c": ["3", {"Value": "4"}]}""")
    assertEquals(listOf(CustomParameter("a", "1", Usage.BOTH), CustomParameter("b", "2", Usage.TOKEN_REQUEST),
                        CustomParameter("c", "3", Usage.BOTH), CustomParameter("c", "4", Usage.BOTH)), config.customRequestParameters)
    assertEquals("s3cr3t/{{nope}}", (config.grantType as GrantType.ClientCredentials).tokenUrl)
    val grant = """"Grant Type": "Client Credentials", "Token URL": "t""""
    assertEquals("A custom parameter must be a string, an object or an array", error("$grant, \"Custom Request Parameters\": {\"a\": 1}"))
    assertTrue(error("$grant, \"Custom Request Parameters\": {\"a\": {\"Value\": \"1\", \"Use\": \"Nowhere\"}}").startsWith("Unknown use 'Nowhere'"))
  }
}

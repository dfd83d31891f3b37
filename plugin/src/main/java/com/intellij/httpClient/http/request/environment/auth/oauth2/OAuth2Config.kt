package com.intellij.httpClient.http.request.environment.auth.oauth2

/** An OAuth 2.0 auth configuration. */
data class OAuth2Config(
  val grantType: GrantType,
  val clientId: String,
  val clientSecret: String?,
  val scope: String?,
  val clientAuthentication: ClientAuthentication,
  val useIdToken: Boolean,
  val customRequestParameters: List<CustomParameter>,
  val customHeaders: List<CustomParameter>,
)

/** How a token is granted, with the URLs and values the grant needs. */
sealed class GrantType {
  data class AuthorizationCode(val redirectUrl: String?, val authUrl: String, val tokenUrl: String, val state: String?, val pkce: PKCEParams?) : GrantType()

  data class Implicit(val authUrl: String, val redirectUrl: String?, val state: String?) : GrantType()

  data class UsernamePassword(val username: String, val password: String, val tokenUrl: String) : GrantType()

  data class ClientCredentials(val tokenUrl: String) : GrantType()

  data class DeviceAuthorization(val deviceAuthUrl: String, val tokenUrl: String, val startPolling: Boolean, val openCompleteUri: Boolean) : GrantType()
}

enum class GrantTypeName(val presentableName: String) {
  AUTHORIZATION_CODE("Authorization Code"),
  IMPLICIT("Implicit"),
  USERNAME_PASSWORD("Password"),
  CLIENT_CREDENTIALS("Client Credentials"),
  DEVICE_AUTHORIZATION("Device Authorization");

  companion object {
    fun fromName(name: String): GrantTypeName? = entries.firstOrNull { it.presentableName.equals(name, ignoreCase = true) }
  }
}

/** How the client proves itself to the token URL: not at all, by Basic authorization, or by its id and secret in the body. */
enum class ClientAuthentication(val presentableName: String) {
  NONE("none"),
  BASIC("basic"),
  IN_BODY("in body");

  companion object {
    fun fromName(name: String): ClientAuthentication? = entries.firstOrNull { it.presentableName.equals(name, ignoreCase = true) }
  }
}

enum class CodeChallengeMethod(val presentableName: String) {
  SHA_256("SHA-256"),
  PLAIN("Plain");

  companion object {
    fun fromName(name: String): CodeChallengeMethod? = entries.firstOrNull { it.presentableName.equals(name, ignoreCase = true) }
  }
}

/** A parameter or header added to the auth request, the token request, or both. */
data class CustomParameter(val name: String, val value: String, val usage: Usage) {
  enum class Usage(val presentableName: String) {
    BOTH("Everywhere"),
    AUTH_REQUEST("In Auth Request"),
    TOKEN_REQUEST("In Token Request");

    companion object {
      fun forName(name: String): Usage? = entries.firstOrNull { it.presentableName.equals(name, ignoreCase = true) }
    }
  }
}

/** Proof key for code exchange: the challenge method and the verifier, made at random when not given. */
data class PKCEParams(val codeChallengeMethod: CodeChallengeMethod, val codeVerifier: String?) {
  companion object {
    val codeVerifierSizeRange: IntRange = 43..128
    val codeVerifierSymbols: Set<Char> = (('A'..'Z') + ('a'..'z') + ('0'..'9') + listOf('-', '.', '_', '~')).toSet()
  }
}

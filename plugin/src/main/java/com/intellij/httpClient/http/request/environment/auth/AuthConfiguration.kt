/*
 * Models the auth configurations of an environment and names the JSON properties they are read
 * from. AuthConfiguration is sealed to two kinds, OAuth 2.0 and mock, so a when over it needs no
 * else branch. AuthType maps the text of a Type property to one of those kinds. Every property
 * constant is built by one private helper that fixes its key, the JSON kinds it may hold and the
 * localized error naming that key.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.http.request.environment.auth.mock.MockAuthConfig
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue

/** An auth configuration of an environment (`Security.Auth.<id>`): how a token for requests is got. */
sealed class AuthConfiguration<T>(val id: String, val config: T) {
  /**
   * acquireAutomatically decides whether a new or refreshed token may be got once the kept one is
   * no longer valid; when false, only a still-valid kept token is used.
   */
  class OAuth2(id: String, config: OAuth2Config, val acquireAutomatically: Boolean) : AuthConfiguration<OAuth2Config>(id, config)

  class Mock(id: String, config: MockAuthConfig) : AuthConfiguration<MockAuthConfig>(id, config)
}

/** The kinds of auth configuration, by the names their `Type` may give. */
enum class AuthType(vararg names: String) {
  /**
   * Two spellings select OAuth 2.0; the match ignores case, so "oauth 2.0" and "OAUTH2" both give
   * OAUTH2.
   */
  OAUTH2("OAuth2", "OAuth 2.0"),
  MOCK("Mock");

  val typeNames: List<String> = names.toList()

  companion object {
    // The first type listing a matching name, or null for a name that neither type lists, such as
    // "Basic".
    fun getByName(name: String): AuthType? = entries.firstOrNull { type -> type.typeNames.any { it.equals(name, ignoreCase = true) } }
  }
}

/**
 * The error text is formatted once, when the constant is created, with the property name filling
 * the message.
 */
private fun <T : JsonValue> property(name: String, errorKey: String, vararg types: kotlin.reflect.KClass<out T>) =
  ConfigurationProperty(name, RestClientBundle.message(errorKey, name), *types)

private fun string(name: String) = property(name, "http.request.env.ssl.conf.string.error", JsonStringLiteral::class)

private fun boolean(name: String) = property(name, "http.request.env.ssl.conf.boolean.error", JsonBooleanLiteral::class)

private fun jsonObject(name: String) = property(name, "http.request.env.ssl.conf.object.error", JsonObject::class)

val SECURITY_OBJECT = jsonObject("Security")
val AUTH_OBJECT = jsonObject("Auth")
val CUSTOM_REQUEST_PARAMETERS_FIELD = jsonObject("Custom Request Parameters")
val CUSTOM_REQUEST_HEADERS_FIELD = jsonObject("Custom Request Headers")
/**
 * Accepts a string or a boolean, so both kinds are listed and the message names both.
 */
val CLIENT_CREDENTIALS_FIELD = property<JsonValue>("Client Credentials", "http.client.auth.string.or.boolean.error", JsonStringLiteral::class, JsonBooleanLiteral::class)
/**
 * Accepts an object or a boolean; any other JSON kind fails with the message naming PKCE.
 */
val PKCE_FIELD = property<JsonValue>("PKCE", "http.client.auth.object.or.boolean.error", JsonObject::class, JsonBooleanLiteral::class)
val ACQUIRE_AUTOMATICALLY = boolean("Acquire Automatically")
val USE_ID_TOKEN_FIELD = boolean("Use ID Token")
val START_POLLING_AFTER_BROWSER_FIELD = boolean("Start Polling After Browser")
val OPEN_COMPLETE_URI_FIELD = boolean("Open Complete URI")
val TYPE_FIELD = string("Type")
val DEPRECATED_TYPE_FIELD = string("Auth Type")
val TOKEN_FIELD = string("Token")
val ID_TOKEN_FIELD = string("ID Token")
val CLIENT_ID_FIELD = string("Client ID")
val CLIENT_SECRET_FIELD = string("Client Secret")
val SCOPE_FIELD = string("Scope")
val GRANT_TYPE_FIELD = string("Grant Type")
val VALUE_FIELD = string("Value")
val USE_FIELD = string("Use")
val REDIRECT_URL_FIELD = string("Redirect URL")
val AUTH_URL_FIELD = string("Auth URL")
val TOKEN_URL_FIELD = string("Token URL")
val STATE_FIELD = string("State")
val CODE_CHALLENGE_METHOD_FIELD = string("Code Challenge Method")
val CODE_VERIFIER_FIELD = string("Code Verifier")
val USERNAME_FIELD = string("Username")
val PASSWORD_FIELD = string("Password")
val DEVICE_AUTH_URL_FIELD = string("Device Auth URL")

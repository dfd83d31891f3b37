/*
 * Reads one named auth entry from an HTTP client environment JSON object, found by walking from
 * the environment to its security object, then its auth object, then the property keyed by authId,
 * and builds an OAuth2 or mock AuthConfiguration from it. Every parse step returns a PartialResult
 * and stops at the first error. That error carries an ErrorMessage anchored on the offending PSI
 * element, which extractConfiguration reduces to its text. String values pass through substituted,
 * which fills in environment variables and sets a flag when a private variable was used.
 * extractConfiguration clears that flag first, so isPrivateVariablesUsed reflects only the latest
 * extraction.
 */
package com.intellij.httpClient.http.request.environment.auth

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.executor.util.PartialResult
import com.intellij.httpClient.executor.util.flatMap
import com.intellij.httpClient.executor.util.nonNull
import com.intellij.httpClient.executor.util.nullSuccess
import com.intellij.httpClient.executor.util.toError
import com.intellij.httpClient.executor.util.toSuccess
import com.intellij.httpClient.executor.util.unwrap
import com.intellij.httpClient.executor.util.whenError
import com.intellij.httpClient.http.request.HttpRequestPsiUtils
import com.intellij.httpClient.http.request.environment.auth.mock.MockAuthConfig
import com.intellij.httpClient.http.request.environment.auth.oauth2.ClientAuthentication
import com.intellij.httpClient.http.request.environment.auth.oauth2.CodeChallengeMethod
import com.intellij.httpClient.http.request.environment.auth.oauth2.CustomParameter
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantType
import com.intellij.httpClient.http.request.environment.auth.oauth2.GrantTypeName
import com.intellij.httpClient.http.request.environment.auth.oauth2.OAuth2Config
import com.intellij.httpClient.http.request.environment.auth.oauth2.PKCEParams
import com.intellij.httpClient.http.request.environment.impl.HttpRequestSyntheticAwareEnvironment
import com.intellij.httpClient.http.request.environment.json.ConfigurationProperty
import com.intellij.httpClient.http.request.environment.json.EnvironmentJsonObjectDataExtractor
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import org.jetbrains.annotations.Nls

/**
 * Extracts the auth entry named authId from envObj. Variable values for substitution, and the set
 * of private variable names, come from env.
 */
class HttpClientEnvironmentAuthConfigExtractor(
  private val authId: String,
  private val env: HttpRequestSyntheticAwareEnvironment,
  envObj: JsonObject,
  isScratch: Boolean,
) : EnvironmentJsonObjectDataExtractor<PartialResult.ConcreteResult<AuthConfiguration<*>, @Nls String>>(
  envObj,
  isScratch,
) {

  companion object {
    @JvmStatic
    fun privateEnvironmentError(envDeclaration: PsiElement): PartialResult.ConcreteResult<AuthConfiguration<*>, @Nls String> {
      return RestClientBundle.message("http.client.auth.must.be.in.public.file.error", envDeclaration.containingFile.virtualFile.presentableUrl).toError()
    }
  }

  /**
   * Names of the non-synthetic variables marked private. The set is computed once, the first time
   * substituted resolves a variable, and is reused for every later check.
   */
  private val privateVariables: Set<String> by lazy {
    env.getAllNonSyntheticVariables().filter { it.isPrivate() }.map { it.name() }.toSet()
  }

  /**
   * Set only by substituted, and reset at the start of each extractConfiguration call.
   */
  private var isPrivateVariablesUsed = false

  /**
   * Describes the entry keyed by authId as a JSON object and attaches a message that mentions
   * authId.
   */
  private val idProperty = ConfigurationProperty(
    authId,
    RestClientBundle.message("http.client.auth.object.error", authId),
    JsonObject::class,
  )

  /**
   * Meaningful only after extractConfiguration has run, and only for the strings that run
   * substituted.
   */
  fun isPrivateVariablesUsed() = isPrivateVariablesUsed

  fun getAuthObject(): JsonObject? {
    // Any failure along the security or auth path collapses to null here, so callers cannot tell
    // which level was missing.
    return extractAuthObject().unwrap()
  }

  /**
   * The security object must exist before the auth object is looked up; each missing level
   * produces an error anchored on the object that should have contained it.
   */
  private fun extractAuthObject(): PartialResult.ConcreteResult<JsonObject, ErrorMessage> {
    val securityObject = get(envJson, SECURITY_OBJECT).nonNull { SECURITY_OBJECT.absentErrorAt(envJson) }.whenError { return it }
    return get(securityObject, AUTH_OBJECT).nonNull { AUTH_OBJECT.absentErrorAt(securityObject) }
  }

  private fun getAuthConfigObject(): PartialResult.ConcreteResult<JsonObject, ErrorMessage> {
    val authObject = extractAuthObject().whenError { return it }
    return get(authObject, idProperty).nonNull { idProperty.absentErrorAt(authObject) }
  }

  fun getAuthConfigProperty(): PsiElement? {
    // Returns the PSI parent of the config object, the property that holds it, so callers get the
    // key and value together; null when any level is missing.
    return getAuthConfigObject().unwrap()?.parent
  }

  override fun extractConfiguration(): PartialResult.ConcreteResult<AuthConfiguration<*>, @Nls String> {
    // Clear the flag before parsing, otherwise a private variable seen in an earlier run would
    // still be reported.
    isPrivateVariablesUsed = false
    return parseConfiguration().mapError { it.message }
  }

  /**
   * Steps run in this order: locate the config object, read its type (falling back to the
   * deprecated field), then the acquire flag, then the type-specific fields. The first failure
   * ends the parse.
   */
  private fun parseConfiguration(): PartialResult.ConcreteResult<AuthConfiguration<*>, ErrorMessage> {
    val configObject = getAuthConfigObject().whenError { return it }
    // the deprecated type field is consulted only when the current one is absent
    val declaredType = get(configObject, TYPE_FIELD)
      .flatMap { it?.toSuccess() ?: get(configObject, DEPRECATED_TYPE_FIELD) }
      .nonNull { TYPE_FIELD.absentErrorAt(configObject) }
      .whenError { return it }
    // An unknown type name yields an error anchored on the type literal, listing the first name of
    // each AuthType as the accepted values.
    val authType = AuthType.getByName(declaredType.value)
                   ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.type", declaredType.value, AuthType.entries.joinToString { it.typeNames[0] }), declaredType).toError()
    // A missing acquire flag means true, while a value that get rejects is returned as an error.
    // Only the OAuth2 result uses this flag.
    val acquireAutomatically = get(configObject, ACQUIRE_AUTOMATICALLY).whenError { return it }?.value ?: true
    return when (authType) {
      AuthType.OAUTH2 -> parseOAuth2Config(configObject).map { oauth2 ->
        AuthConfiguration.OAuth2(authId, oauth2, acquireAutomatically)
      }
      AuthType.MOCK -> parseMockAuthConfig(configObject).map { mock ->
        AuthConfiguration.Mock(authId, mock)
      }
    }
  }

  private fun parseMockAuthConfig(configObject: JsonObject): PartialResult.ConcreteResult<MockAuthConfig, ErrorMessage> {
    // The mock config requires a token; the ID token is optional, and both have variables
    // substituted.
    val token = get(configObject, TOKEN_FIELD).nonNull { TOKEN_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val idToken = get(configObject, ID_TOKEN_FIELD).whenError { return it }?.value?.substituted()
    return MockAuthConfig(token, idToken).toSuccess()
  }

  private fun parseOAuth2Config(configObject: JsonObject): PartialResult.ConcreteResult<OAuth2Config, ErrorMessage> {
    // The order of these reads decides which error the user sees first. Client id and grant type
    // are checked before any optional field.
    val clientId = get(configObject, CLIENT_ID_FIELD).nonNull { CLIENT_ID_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val grantType = parseGrantType(configObject).whenError { return it }
    val clientSecret = get(configObject, CLIENT_SECRET_FIELD).whenError { return it }?.value?.substituted()
    val scope = get(configObject, SCOPE_FIELD).whenError { return it }?.value?.substituted()
    // Whether a client secret is present decides the default and the allowed client authentication
    // modes.
    val clientAuthentication = parseClientAuthentication(configObject, clientSecret != null).whenError { return it }
    val useIdToken = get(configObject, USE_ID_TOKEN_FIELD).whenError { return it }?.value ?: false
    val customRequestParameters = parseCustomParameters(configObject).whenError { return it }
    val customHeaders = parseCustomHeaders(configObject).whenError { return it }
    return OAuth2Config(grantType, clientId, clientSecret, scope, clientAuthentication, useIdToken, customRequestParameters, customHeaders).toSuccess()
  }

  /**
   * Resolves the client credentials mode from a name string, a boolean, or nothing. For example,
   * true with a secret gives BASIC, and true without one is an error. Absent with a secret gives
   * BASIC, absent without one gives NONE. Any named mode other than NONE also needs a secret.
   */
  private fun parseClientAuthentication(configObject: JsonObject, hasClientSecret: Boolean): PartialResult.ConcreteResult<ClientAuthentication, ErrorMessage> {
    val clientAuthenticationField = get(configObject, CLIENT_CREDENTIALS_FIELD).whenError { return it }
    return when (clientAuthenticationField) {
      is JsonStringLiteral -> {
        val clientAuthentication = ClientAuthentication.fromName(clientAuthenticationField.value)
                                   ?: return ErrorMessage(RestClientBundle.message("http.client.unexpected.client.credentials.value.error", clientAuthenticationField.value), clientAuthenticationField).toError()
        if (clientAuthentication != ClientAuthentication.NONE && !hasClientSecret)
          ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"), clientAuthenticationField).toError()
        else
          clientAuthentication.toSuccess()
      }
      is JsonBooleanLiteral -> {
        when (clientAuthenticationField.value) {
          false -> ClientAuthentication.NONE.toSuccess()
          true -> {
            if (!hasClientSecret)
              ErrorMessage(RestClientBundle.message("http.client.client.credentials.require.client.secret.error"), clientAuthenticationField).toError()
            else
              ClientAuthentication.BASIC.toSuccess()
          }
        }
      }
      // With no explicit field, the presence of a client secret alone selects BASIC over NONE.
      null -> (if (hasClientSecret) ClientAuthentication.BASIC else ClientAuthentication.NONE).toSuccess()
      else -> error("Cannot be here")
    }
  }

  /**
   * The grant type name must be present and known; each name then hands the same config object to
   * its own parser, which checks that grant's required fields.
   */
  private fun parseGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType, ErrorMessage> {
    val grantTypeField = get(configObject, GRANT_TYPE_FIELD).nonNull { GRANT_TYPE_FIELD.absentErrorAt(configObject) }.whenError { return it }
    val grantTypeName = GrantTypeName.fromName(grantTypeField.value)
                        ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.grant.type", grantTypeField.value, GrantTypeName.entries.joinToString(",") { it.presentableName }), grantTypeField).toError()
    return when (grantTypeName) {
      GrantTypeName.AUTHORIZATION_CODE -> parseAuthorizationCodeGrantType(configObject)
      GrantTypeName.IMPLICIT -> parseImplicitGrantType(configObject)
      GrantTypeName.USERNAME_PASSWORD -> parseUsernamePasswordGrantType(configObject)
      GrantTypeName.CLIENT_CREDENTIALS -> parseClientCredentialsGrantType(configObject)
      GrantTypeName.DEVICE_AUTHORIZATION -> parseDeviceAuthorizationGrantType(configObject)
    }
  }

  /**
   * Absent parameters give an empty list. Each property yields one parameter, or one per element
   * when its value is an array. For example, {"a": ["x", "y"]} gives two parameters, both named a.
   * Inside the lambdas, return it is a non-local return that ends this whole method with the first
   * error.
   */
  private fun parseCustomParameters(configObject: JsonObject): PartialResult.ConcreteResult<List<CustomParameter>, ErrorMessage> {
    val customParameters = get(configObject, CUSTOM_REQUEST_PARAMETERS_FIELD).whenError { return it }
                           ?: return PartialResult.Success(emptyList<CustomParameter>())
    return customParameters.propertyList.flatMap {
      val name = it.name
      when (val value = it.value) {
        is JsonStringLiteral, is JsonObject -> parseScalarCustomParameter(name, value).map { listOf(it) }.whenError { return it }
        is JsonArray -> value.valueList.map { parseScalarCustomParameter(name, it).whenError { return it } }
        else -> return ErrorMessage(RestClientBundle.message("http.client.custom.parameter.wrong.type.error"), it).toError()
      }
    }.toSuccess()
  }

  /**
   * A string value applies to both usages. An object must have a value field and may name a usage;
   * an unknown usage name is an error listing the valid names. Any other element, such as a number
   * or a nested array, is an error.
   */
  private fun parseScalarCustomParameter(name: String, valueElement: JsonValue): PartialResult.ConcreteResult<CustomParameter, ErrorMessage> {
    val parameter = when (valueElement) {
      is JsonStringLiteral -> CustomParameter(name, valueElement.value, CustomParameter.Usage.BOTH)
      is JsonObject -> {
        val value = get(valueElement, VALUE_FIELD).nonNull { VALUE_FIELD.absentErrorAt(valueElement) }.whenError { return it }.value
        val usageValue = get(valueElement, USE_FIELD).whenError { return it }
        val usage = if (usageValue == null) {
          CustomParameter.Usage.BOTH
        }
        else {
          CustomParameter.Usage.forName(usageValue.value)
          ?: return ErrorMessage(RestClientBundle.message("http.client.unexpected.usage.value.error", usageValue.value, CustomParameter.Usage.entries.joinToString(",") { it.presentableName }), usageValue).toError()
        }
        CustomParameter(name, value, usage)
      }
      else -> return ErrorMessage(RestClientBundle.message("http.client.unexpected.custom.parameter.scalar.error"), valueElement).toError()
    }
    return parameter.toSuccess()
  }

  /**
   * Headers follow exactly the same rules as the custom parameters above, including array
   * expansion and non-local error returns.
   */
  private fun parseCustomHeaders(configObject: JsonObject): PartialResult.ConcreteResult<List<CustomParameter>, ErrorMessage> {
    val customHeaders = get(configObject, CUSTOM_REQUEST_HEADERS_FIELD).whenError { return it }
                        ?: return PartialResult.Success(emptyList<CustomParameter>())
    return customHeaders.propertyList.flatMap {
      val name = it.name
      when (val value = it.value) {
        is JsonStringLiteral, is JsonObject -> parseScalarCustomParameter(name, value).map { listOf(it) }.whenError { return it }
        is JsonArray -> value.valueList.map { parseScalarCustomParameter(name, it).whenError { return it } }
        else -> return ErrorMessage(RestClientBundle.message("http.client.custom.parameter.wrong.type.error"), it).toError()
      }
    }.toSuccess()
  }

  /**
   * The auth and token URLs are required. The redirect URL, state and PKCE are optional.
   */
  private fun parseAuthorizationCodeGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.AuthorizationCode, ErrorMessage> {
    val redirectUrl = get(configObject, REDIRECT_URL_FIELD).whenError { return it }?.value?.substituted()
    val authUrl = get(configObject, AUTH_URL_FIELD).nonNull { AUTH_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD).nonNull { TOKEN_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val state = get(configObject, STATE_FIELD).whenError { return it }?.value?.substituted()
    // flatMap hands a possibly null PKCE value to parsePKCEParameters, which maps null to no PKCE.
    val pkce = get(configObject, PKCE_FIELD).flatMap { parsePKCEParameters(it) }.whenError { return it }
    return GrantType.AuthorizationCode(redirectUrl, authUrl, tokenUrl, state, pkce).toSuccess()
  }

  /**
   * PKCE may be given as absent (no PKCE), false (no PKCE), true (SHA-256 with no verifier), or an
   * object. The object form can set the challenge method, default SHA-256, and a verifier.
   */
  private fun parsePKCEParameters(pkceValue: JsonValue?): PartialResult.ConcreteResult<PKCEParams?, ErrorMessage> {
    return when (pkceValue) {
      null -> nullSuccess()
      is JsonObject -> {
        val codeChallengeMethodProperty = get(pkceValue, CODE_CHALLENGE_METHOD_FIELD).whenError { return it }
        val codeChallengeMethod = codeChallengeMethodProperty?.let { prop ->
          CodeChallengeMethod.fromName(prop.value)
          ?: return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.code.challenge.method.value.error", prop.value, CodeChallengeMethod.entries.joinToString(", ") { it.presentableName }), prop).toError()
        } ?: CodeChallengeMethod.SHA_256
        // The verifier's length is checked before its characters, so a verifier that is both too
        // long and has a bad symbol reports only the length.
        val codeVerifierProperty = get(pkceValue, CODE_VERIFIER_FIELD).whenError { return it }
        val codeVerifier = codeVerifierProperty?.let { prop ->
          when (prop.value.length) {
            in PKCEParams.codeVerifierSizeRange -> Unit
            else -> return ErrorMessage(RestClientBundle.message("http.client.auth.incorrect.code.verifier.length.error", prop.value.length), prop).toError()
          }
          // Reports the first character outside the allowed set.
          val unexpectedSymbol = prop.value.find { it !in PKCEParams.codeVerifierSymbols }
          if (unexpectedSymbol != null) {
            return ErrorMessage(RestClientBundle.message("http.client.auth.unexpected.code.verifier.symbol.error", unexpectedSymbol), prop).toError()
          }
          prop.value
        }
        PKCEParams(codeChallengeMethod, codeVerifier).toSuccess()
      }
      is JsonBooleanLiteral -> {
        // takeIf turns false into a null success, so false behaves like an absent PKCE field.
        PKCEParams(CodeChallengeMethod.SHA_256, null).takeIf { pkceValue.value }.toSuccess()
      }
      else -> error("cannot be here")
    }
  }

  /**
   * Implicit grant needs only the auth URL; the redirect URL and state are optional.
   */
  private fun parseImplicitGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.Implicit, ErrorMessage> {
    val authUrl = get(configObject, AUTH_URL_FIELD).nonNull { AUTH_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val redirectUrl = get(configObject, REDIRECT_URL_FIELD).whenError { return it }?.value?.substituted()
    val state = get(configObject, STATE_FIELD).whenError { return it }?.value?.substituted()
    return GrantType.Implicit(authUrl, redirectUrl, state).toSuccess()
  }

  /**
   * Username, password and token URL are all required and each is substituted.
   */
  private fun parseUsernamePasswordGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.UsernamePassword, ErrorMessage> {
    val username = get(configObject, USERNAME_FIELD).nonNull { USERNAME_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val password = get(configObject, PASSWORD_FIELD).nonNull { PASSWORD_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD).nonNull { TOKEN_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    return GrantType.UsernamePassword(username, password, tokenUrl).toSuccess()
  }

  /**
   * Client credentials grant needs only the token URL.
   */
  private fun parseClientCredentialsGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.ClientCredentials, ErrorMessage> {
    val tokenUrl = get(configObject, TOKEN_URL_FIELD).nonNull { TOKEN_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    return GrantType.ClientCredentials(tokenUrl).toSuccess()
  }

  private fun parseDeviceAuthorizationGrantType(configObject: JsonObject): PartialResult.ConcreteResult<GrantType.DeviceAuthorization, ErrorMessage> {
    // The device auth URL and token URL are required.
    val deviceAuthUrl = get(configObject, DEVICE_AUTH_URL_FIELD).nonNull { DEVICE_AUTH_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    val tokenUrl = get(configObject, TOKEN_URL_FIELD).nonNull { TOKEN_URL_FIELD.absentErrorAt(configObject) }.whenError { return it }.value.substituted()
    // Both browser-related flags default to false when absent.
    val startPolling = get(configObject, START_POLLING_AFTER_BROWSER_FIELD).whenError { return it }?.value ?: false
    val openCompleteUri = get(configObject, OPEN_COMPLETE_URI_FIELD).whenError { return it }?.value ?: false
    return GrantType.DeviceAuthorization(deviceAuthUrl, tokenUrl, startPolling, openCompleteUri).toSuccess()
  }

  /**
   * Replaces variable references with their values from the environment; unknown variables are kept as written.
   * Marks the extractor when a private variable was substituted.
   */
  private fun String.substituted(): String {
    // Rebuilds the string from the gaps between variable ranges and the resolved values. For
    // example, with one reference covering offsets 4 to 12 in a 15-character string, the result is
    // characters 0 to 4, then the value, then characters 12 to 15.
    val original = this
    val ranges = HttpRequestPsiUtils.collectVariablesRangesInMessageBody(original)
    // With no references, the same string is returned untouched and the private flag is not
    // affected.
    if (ranges.isEmpty()) return original
    val builder = StringBuilder()
    builder.apply {
      // Copy the text before the first reference; later gaps are copied inside the loop.
      append(original, 0, ranges[0].startOffset)
      var prevRange: TextRange? = null
      ranges.forEach { range ->
        if (prevRange != null) {
          // Copies the text between the previous reference's end and this one's start.
          append(original, prevRange!!.endOffset, range.startOffset)
        }
        prevRange = range
        // The name is taken from a sub-range inside the reference, so the surrounding delimiters
        // are not part of the lookup key.
        val name = HttpRequestPsiUtils.getVariableNameRange(original, range).substring(original)
        val varValue = env.getVariableValue(name)
        if (varValue == null) {
          // An unresolved reference is copied verbatim, delimiters included, and does not touch
          // the private flag.
          append(original, range.startOffset, range.endOffset)
          return@forEach
        }
        append(varValue)
        // The flag is raised only when a private variable actually resolved to a value.
        if (name in privateVariables) {
          isPrivateVariablesUsed = true
        }
      }
      // Copy whatever follows the last reference.
      append(original, ranges.last().endOffset, original.length)
    }
    return builder.toString()
  }

  /**
   * Builds a missing-property error that names the property but is anchored on the containing
   * element, since the missing property has no PSI of its own.
   */
  private fun ConfigurationProperty<*>.absentErrorAt(position: PsiElement): ErrorMessage =
    ErrorMessage(RestClientBundle.message("http.client.property.missed.error", propertyName), position)
}

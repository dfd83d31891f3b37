/*
 * Gets an OAuth 2.0 token for one auth configuration during one request run. acquire picks what to
 * do (reuse, refresh or run the grant), grant runs the chosen grant, and all but the implicit
 * grant post forms through send, which adds the client's authentication, logs request and response
 * and keeps only the JSON fields the flows read. Browser steps go through browse, which opens an
 * embedded page and waits for a redirect, a close or a load failure. The secrets list is shared
 * state: it grows as secrets appear, and each log entry takes a copy of it as it stands then.
 * Failures surface as AuthException carrying a statistics status.
 */
package com.intellij.httpClient.http.request.environment.auth.oauth2

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.httpClient.execution.RestClientRequest
import com.intellij.httpClient.execution.RestClientResponseImpl
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.execution.common.RunContext
import com.intellij.httpClient.execution.impl.HttpRequestHandler
import com.intellij.httpClient.executor.util.json.HttpClientJsonService
import com.intellij.httpClient.executor.util.json.JsonStringLiteral
import com.intellij.httpClient.http.request.authentication.AuthFlowLogEntry
import com.intellij.httpClient.http.request.environment.auth.AuthException
import com.intellij.httpClient.http.request.environment.auth.HttpClientAuthTokens.Token
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.OAuth2ExecutionStatus
import com.intellij.httpClient.http.request.run.statistics.HttpClientExecutionUsageCollector.OAuth2ExecutionTypes
import com.intellij.openapi.application.readAction
import com.intellij.ui.jcef.JBCefBrowser
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLifeSpanHandlerAdapter
import org.cef.handler.CefLoadHandler
import org.cef.handler.CefLoadHandlerAdapter
import org.cef.handler.CefRequestHandlerAdapter
import org.cef.network.CefRequest
import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64

/** The fields of a JSON response, read through the plug-in's JSON service. */
private class Fields(private val values: Map<String, String>) {
  /**
   * Null when the field is absent from the response or is not among FIELDS, since only those are
   * kept.
   */
  fun string(name: String): String? = values[name]
}

/**
 * Gets a token by an OAuth 2.0 grant. The grant's requests go through the plug-in's sender; the authorization page
 * opens in the browser, and the page it redirects to with the code (or the token) ends the person's part.
 * Every request, response and page is logged, with the client secret, the password and the tokens as secrets.
 */
internal class OAuth2Flow(private val runContext: RunContext, private val configuration: OAuth2Config, private val log: MutableList<AuthFlowLogEntry>) {
  /**
   * Starts with the client secret and, for the password grant, the password; send, grant and
   * browse add tokens, codes, the verifier and Basic credentials as they appear, so later log
   * entries mask them too.
   */
  private val secrets = mutableListOf<Pair<String, String>>().apply {
    configuration.clientSecret?.let { add("Client Secret" to it) }
    (configuration.grantType as? GrantType.UsernamePassword)?.let { add("Password" to it.password) }
  }

  /** [existing] while valid; else refreshed by its refresh token; else a new token by the grant, if [automatically]. */
  suspend fun acquire(existing: Token?, automatically: Boolean): Token {
    val grant = configuration.grantType
    // Chosen before anything runs so that success and failure are both counted under it. A valid
    // kept token wins; an expired one with a refresh token is refreshed, except under the implicit
    // grant, which has no token URL; otherwise the grant runs. The device grant is counted as
    // UNDEFINED.
    val type = when {
      existing != null && existing.isValid -> OAuth2ExecutionTypes.USE_EXISTING
      existing?.refreshToken != null && grant !is GrantType.Implicit -> OAuth2ExecutionTypes.REFRESH
      else -> when (grant) {
        is GrantType.AuthorizationCode -> OAuth2ExecutionTypes.AUTHORIZATION_CODE
        is GrantType.Implicit -> OAuth2ExecutionTypes.IMPLICIT
        is GrantType.UsernamePassword -> OAuth2ExecutionTypes.PASSWORD
        is GrantType.ClientCredentials -> OAuth2ExecutionTypes.CLIENT_CREDENTIALS
        is GrantType.DeviceAuthorization -> OAuth2ExecutionTypes.UNDEFINED
      }
    }
    try {
      val token = when {
        type == OAuth2ExecutionTypes.USE_EXISTING -> existing!!
        // Without automatic acquiring nothing is requested, not even a refresh: only a still-valid
        // kept token gets through, anything else is an error counted as a configuration failure.
        !automatically -> throw AuthException(RestClientBundle.message("http.client.auth.not.acquired.error"), OAuth2ExecutionStatus.CONFIGURATION_FAILED)
        // existing is non-null here because REFRESH required its refresh token, and tokenUrl is
        // non-null because REFRESH excludes the implicit grant.
        type == OAuth2ExecutionTypes.REFRESH -> requestToken(tokenUrl(grant)!!, listOf("grant_type" to "refresh_token", "refresh_token" to existing!!.refreshToken!!))
        else -> grant(grant)
      }
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(runContext.project, type, OAuth2ExecutionStatus.SUCCESS)
      return token
    }
    catch (e: AuthException) {
      // Only AuthException is counted, with the status it carries; other exceptions pass on
      // uncounted.
      HttpClientExecutionUsageCollector.OAUTH2_USED_EVENT_ID.log(runContext.project, type, e.status)
      throw e
    }
  }

  /**
   * An empty list when no scope is set, so adding it to a parameter list adds nothing.
   */
  private fun scope() = listOfNotNull(configuration.scope?.let { "scope" to it })

  /**
   * Null only for the implicit grant, which gets its token from the redirect.
   */
  private fun tokenUrl(grant: GrantType): String? = when (grant) {
    is GrantType.AuthorizationCode -> grant.tokenUrl
    is GrantType.UsernamePassword -> grant.tokenUrl
    is GrantType.ClientCredentials -> grant.tokenUrl
    is GrantType.DeviceAuthorization -> grant.tokenUrl
    is GrantType.Implicit -> null
  }

  /**
   * The authorization code and implicit grants first open the auth page; the others go straight to
   * form posts.
   */
  private suspend fun grant(grant: GrantType): Token = when (grant) {
    is GrantType.ClientCredentials -> requestToken(grant.tokenUrl, listOf("grant_type" to "client_credentials") + scope())
    is GrantType.UsernamePassword ->
      requestToken(grant.tokenUrl, listOf("grant_type" to "password", "username" to grant.username, "password" to grant.password) + scope())
    is GrantType.AuthorizationCode -> {
      // The given verifier or a random one; it joins the secrets so the logs mask it.
      val verifier = grant.pkce?.let { it.codeVerifier ?: randomVerifier() }?.also { secrets += "Code Verifier" to it }
      // Plain sends the verifier itself as the challenge; otherwise the challenge is the SHA-256
      // digest of the verifier in unpadded Base64url, 43 characters for the 32-byte digest, and
      // the method is sent as S256.
      val challenge = grant.pkce?.let { pkce ->
        val value = if (pkce.codeChallengeMethod == CodeChallengeMethod.PLAIN) verifier!!
        else Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier!!.toByteArray()))
        listOf("code_challenge" to value, "code_challenge_method" to if (pkce.codeChallengeMethod == CodeChallengeMethod.PLAIN) "plain" else "S256")
      }.orEmpty()
      val redirect = authorize(grant.authUrl, "code", grant.redirectUrl, grant.state, challenge)
      // A redirect without a code, as when the server answers error=access_denied, becomes a
      // protocol error quoting error_description or error.
      val code = redirect["code"] ?: throw protocolError(redirect)
      requestToken(grant.tokenUrl, listOfNotNull("grant_type" to "authorization_code", "code" to code,
                                                 grant.redirectUrl?.let { "redirect_uri" to it }, verifier?.let { "code_verifier" to it }))
    }
    is GrantType.Implicit -> {
      val redirect = authorize(grant.authUrl, "token", grant.redirectUrl, grant.state, emptyList())
      // The implicit token comes straight from the redirect with no refresh token, so once it
      // expires acquire runs the grant again.
      token(redirect["access_token"] ?: throw protocolError(redirect), redirect["id_token"], null, redirect["expires_in"])
    }
    is GrantType.DeviceAuthorization -> deviceAuthorization(grant)
  }

  /** Opens the authorization page; the parameters of the redirect that ends it (query and fragment). */
  private suspend fun authorize(authUrl: String, responseType: String, redirectUrl: String?, state: String?,
                                extra: List<Pair<String, String>>): Map<String, String> {
    // Custom parameters marked for the token request alone are left out; those marked Everywhere
    // or for the auth request follow the standard ones and extra, such as the PKCE challenge.
    val parameters = listOfNotNull("response_type" to responseType, "client_id" to configuration.clientId, redirectUrl?.let { "redirect_uri" to it },
                                   configuration.scope?.let { "scope" to it }, state?.let { "state" to it }) + extra +
                     custom(configuration.customRequestParameters, CustomParameter.Usage.TOKEN_REQUEST)
    // An auth URL that already has a query gets the parameters after an ampersand, else after a
    // question mark.
    val url = authUrl + (if ('?' in authUrl) "&" else "?") + formEncode(parameters)
    // With a redirect URL, any navigation starting with it ends the page; without one, any
    // navigation whose query or fragment holds code, or access_token for the token response type.
    val redirect = browse(url, declinedIsError = true) { target ->
      if (redirectUrl != null) target.startsWith(redirectUrl) else parameters(target).containsKey(if (responseType == "code") "code" else "access_token")
    }
    // browse returns null only when a close is not an error, and here it is one, so the redirect
    // is present.
    return parameters(redirect!!)
  }

  /**
   * The device request carries the scope and the client parameters that send adds.
   */
  private suspend fun deviceAuthorization(grant: GrantType.DeviceAuthorization): Token {
    val (status, device) = send(grant.deviceAuthUrl, scope())
    // A response without device_code fails with its status and error fields.
    val deviceCode = device.string("device_code") ?: throw tokenError(grant.deviceAuthUrl, status, device)
    // With openCompleteUri the complete URI is preferred, falling back to verification_uri when
    // the server gives none.
    val verificationUri = (if (grant.openCompleteUri) device.string("verification_uri_complete") else null) ?: device.string("verification_uri")
    log += AuthFlowLogEntry.Log.Stage(RestClientBundle.message("http.client.auth.device.code.stage", device.string("user_code"), verificationUri))
    // With no verification URI no page opens; the user code is still logged and polling still
    // starts.
    if (verificationUri != null) {
      // The person enters the code in the browser; polling waits for the browser to close only when asked to.
      if (grant.startPolling) browse(verificationUri, declinedIsError = false) { false }
      else runContext.requestExecutionScope.launch { browse(verificationUri, declinedIsError = false) { false } }
    }
    // Poll interval in milliseconds: an interval of 10 gives 10000; a missing or non-numeric
    // interval gives 5000.
    val interval = (device.string("interval")?.toLongOrNull() ?: 5) * 1000
    while (true) {
      val (pollStatus, response) = send(grant.tokenUrl, listOf("grant_type" to "urn:ietf:params:oauth:grant-type:device_code", "device_code" to deviceCode))
      // authorization_pending waits the interval and polls again; slow_down waits five seconds
      // more; any other error, or none, goes to token, which throws unless the response is a 2xx
      // with an access token, so expired_token ends the loop with an error.
      when (response.string("error")) {
        "authorization_pending" -> delay(interval)
        "slow_down" -> delay(interval + 5000)
        else -> return token(grant.tokenUrl, pollStatus, response)
      }
    }
  }

  private suspend fun requestToken(tokenUrl: String, parameters: List<Pair<String, String>>): Token {
    val (status, response) = send(tokenUrl, parameters)
    return token(tokenUrl, status, response)
  }

  private fun token(url: String, status: Int, response: Fields): Token {
    val accessToken = response.string("access_token")
    // Any status outside 2xx fails, and so does a 2xx without an access token; a 400 with error
    // invalid_grant gives the detail "400 invalid_grant".
    if (status !in 200..299 || accessToken == null) throw tokenError(url, status, response)
    return token(accessToken, response.string("id_token"), response.string("refresh_token"), response.string("expires_in"))
  }

  private fun token(accessToken: String, idToken: String?, refreshToken: String?, expiresIn: String?): Token {
    // With useIdToken the ID token becomes the token sent with requests, and its absence is an
    // error even when an access token came.
    val token = if (configuration.useIdToken) idToken ?: throw AuthException(RestClientBundle.message("http.client.auth.no.id.token.error"),
                                                                       OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)
    else accessToken
    // expires_in 3600 gives an expiry of now plus 3600000 ms; a missing or non-numeric value gives
    // no expiry, and such a token stays valid.
    return Token(token, idToken, refreshToken, expiresIn?.toLongOrNull()?.let { System.currentTimeMillis() + it * 1000 })
  }

  /** POSTs [parameters] as a form to [url] with the client's authentication; the status and the JSON body. */
  private suspend fun send(url: String, parameters: List<Pair<String, String>>): Pair<Int, Fields> {
    // Basic puts nothing in the body; in body sends the id and the secret, an empty secret when
    // none is set; none sends only the id.
    val clientParameters = when (configuration.clientAuthentication) {
      ClientAuthentication.BASIC -> emptyList()
      ClientAuthentication.IN_BODY -> listOf("client_id" to configuration.clientId, "client_secret" to configuration.clientSecret.orEmpty())
      ClientAuthentication.NONE -> listOf("client_id" to configuration.clientId)
    }
    val request = RestClientRequest().apply {
      httpMethod = "POST"
      setURL(url)
      headers += RestClientRequest.KeyValuePair("Content-Type", "application/x-www-form-urlencoded")
      headers += RestClientRequest.KeyValuePair("Accept", "application/json")
      if (configuration.clientAuthentication == ClientAuthentication.BASIC) {
        // Id and secret are each form-encoded before joining with a colon, then Base64-encoded;
        // the encoded value becomes a secret so the logged header is masked.
        val credentials = URLEncoder.encode(configuration.clientId, Charsets.UTF_8) + ":" + URLEncoder.encode(configuration.clientSecret.orEmpty(), Charsets.UTF_8)
        val basic = Base64.getEncoder().encodeToString(credentials.toByteArray()).also { secrets += "Client Credentials" to it }
        headers += RestClientRequest.KeyValuePair("Authorization", "Basic $basic")
      }
      // Custom headers marked for the auth request alone are left out, so those marked Everywhere
      // or for the token request go on every posted form, the device request included.
      custom(configuration.customHeaders, CustomParameter.Usage.AUTH_REQUEST).forEach { headers += RestClientRequest.KeyValuePair(it.first, it.second) }
      haveTextToSend = true
      // Body order: the flow's parameters, then the client's, then custom parameters not marked
      // for the auth request alone.
      textToSend = formEncode(parameters + clientParameters + custom(configuration.customRequestParameters, CustomParameter.Usage.AUTH_REQUEST))
    }
    // Logged before sending, so a failed send still leaves the request in the log.
    log += AuthFlowLogEntry.Request.RequestSent(request, secrets.toList())
    val response = try {
      withContext(Dispatchers.IO) { HttpRequestHandler().execute(request, runContext) } as RestClientResponseImpl
    }
    catch (e: Exception) {
      // Any failure while sending, including a response of a kind the cast does not expect,
      // becomes a token request failure carrying the URL and the cause's message.
      throw AuthException(RestClientBundle.message("http.client.auth.token.request.failed", url, e.message ?: e.toString()), OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)
    }
    // A body other than text is read as empty text.
    val text = (response.body as? CommonClientResponseBody.Text)?.content.orEmpty()
    val json = readAction {
      val body = HttpClientJsonService.getInstance(runContext.project).parseJson(text)?.topLevelObject
      // Parsing builds PSI, hence the read action. Only FIELDS are kept; a string literal gives
      // its value, any other JSON value its source text, so expires_in 3600 written as a number
      // becomes "3600".
      Fields(FIELDS.mapNotNull { name -> body?.findProperty(name)?.value?.let { name to ((it as? JsonStringLiteral)?.value ?: it.text) } }.toMap())
    }
    // Tokens found in the response join the secrets before the response is logged, so the log
    // masks them.
    TOKENS.forEach { (field, title) -> json.string(field)?.let { secrets += title to it } }
    // A Content-Type of application/json; charset=UTF-8 gives application/json.
    val mimeType = response.headers.firstOrNull { it.first.equals("Content-Type", ignoreCase = true) }?.second?.substringBefore(';')?.trim()
    log += AuthFlowLogEntry.Request.ResponseReceived(response.statusCode, mimeType, text, secrets.toList())
    return response.statusCode to json
  }

  /**
   * Opens [url] in the browser and waits until it is sent to a URL that [isRedirect] accepts (returned), the person
   * closes it (an error when [declinedIsError], else null), or a page fails to load.
   */
  private suspend fun browse(url: String, declinedIsError: Boolean, isRedirect: (String) -> Boolean): String? {
    // Completed by whichever comes first: a matching navigation, a load error or the close; later
    // completions change nothing.
    val result = CompletableDeferred<String?>()
    val browser = JBCefBrowser.createBuilder().build()
    val client = browser.jbCefClient
    client.addRequestHandler(object : CefRequestHandlerAdapter() {
      override fun onBeforeBrowse(browser: CefBrowser?, frame: CefFrame?, request: CefRequest, userGesture: Boolean, isRedirect: Boolean): Boolean {
        if (isRedirect(request.url)) {
          val redirect = parameters(request.url)
          (TOKENS + ("code" to "Code")).forEach { (field, title) -> redirect[field]?.let { secrets += title to it } }
          log += AuthFlowLogEntry.Browser.RedirectHandled(request.url, secrets.toList())
          result.complete(request.url)
          // Returning true cancels the navigation in CEF, so the redirect page is never loaded;
          // its URL, with any token or code in it added to the secrets, ends the wait.
          return true
        }
        log += AuthFlowLogEntry.Browser.PageLoading(request.url, isRedirect, secrets.toList())
        return false
      }
    }, browser.cefBrowser)
    client.addLoadHandler(object : CefLoadHandlerAdapter() {
      override fun onLoadEnd(browser: CefBrowser?, frame: CefFrame?, httpStatusCode: Int) {
        log += AuthFlowLogEntry.Browser.PageLoaded(httpStatusCode, browser?.url.orEmpty(), secrets.toList())
      }

      override fun onLoadError(browser: CefBrowser?, frame: CefFrame?, errorCode: CefLoadHandler.ErrorCode?, errorText: String?, failedUrl: String) {
        log += AuthFlowLogEntry.Browser.PageLoadingFailed(failedUrl, errorText, secrets.toList())
        // Any page that fails to load ends the flow with an error, whatever declinedIsError says.
        result.completeExceptionally(AuthException(RestClientBundle.message("http.client.auth.page.loading.error", failedUrl),
                                                   OAuth2ExecutionStatus.BROWSER_LOADING_PAGE_ERROR))
      }
    }, browser.cefBrowser)
    client.addLifeSpanHandler(object : CefLifeSpanHandlerAdapter() {
      override fun onBeforeClose(browser: CefBrowser?) {
        // Once a result is in, a later close is neither logged as a decline nor changes the
        // result.
        if (result.isCompleted) return
        log += AuthFlowLogEntry.Browser.BrowserDeclined(declinedIsError)
        if (declinedIsError) result.completeExceptionally(AuthException(RestClientBundle.message("http.client.auth.log.browser.closed.message"),
                                                                        OAuth2ExecutionStatus.BROWSER_CLOSED))
        else result.complete(null)
      }
    }, browser.cefBrowser)
    // The handlers are added before loading so the first navigation already passes through them.
    withContext(Dispatchers.IO) { browser.loadURL(url) }
    try {
      return result.await()
    }
    finally {
      // The browser is disposed whether the wait ends with a URL, null or an exception.
      browser.dispose()
    }
  }

  /**
   * Falls back from error_description to error to an empty detail.
   */
  private fun protocolError(redirect: Map<String, String>) =
    AuthException(RestClientBundle.message("http.client.auth.redirect.error", redirect["error_description"] ?: redirect["error"] ?: ""),
                  OAuth2ExecutionStatus.BROWSER_PROTOCOL_ERROR)

  /**
   * The detail is the status and the error text, trimmed, so a 401 with no error fields reads just
   * "401".
   */
  private fun tokenError(url: String, status: Int, response: Fields) =
    AuthException(RestClientBundle.message("http.client.auth.token.request.failed", url,
                                           "$status ${response.string("error_description") ?: response.string("error") ?: ""}".trim()),
                  OAuth2ExecutionStatus.TOKEN_REQUEST_FAILED)

  companion object {
    /** The fields of token and device responses that the flows read. */
    private val FIELDS = listOf("access_token", "id_token", "refresh_token", "expires_in", "error", "error_description", "device_code",
                                "user_code", "verification_uri", "verification_uri_complete", "interval")

    /** The token fields of a response or a redirect, with the title each is masked as in the log. */
    private val TOKENS = listOf("access_token" to "Access Token", "refresh_token" to "Refresh Token", "id_token" to "ID Token")

    // Keeps every parameter whose usage differs from excluded, in order; passing TOKEN_REQUEST
    // keeps Everywhere and In Auth Request.
    private fun custom(parameters: List<CustomParameter>, excluded: CustomParameter.Usage) =
      parameters.filter { it.usage != excluded }.map { it.name to it.value }

    // Names and values are form-encoded, so grant_type client_credentials and scope "a b" become
    // grant_type=client_credentials&scope=a+b.
    private fun formEncode(parameters: List<Pair<String, String>>) =
      parameters.joinToString("&") { (name, value) -> URLEncoder.encode(name, Charsets.UTF_8) + "=" + URLEncoder.encode(value, Charsets.UTF_8) }

    /** The query and fragment parameters of [url]. */
    private fun parameters(url: String): Map<String, String> {
      val uri = URI(url)
      // Both query and fragment are read because the implicit grant answers in the fragment under
      // OAuth 2.0. A query of code=a%2Fb&state=s gives code a/b and state s; a part without an
      // equals sign maps to an empty value, and a repeated name keeps its last value.
      return listOfNotNull(uri.rawQuery, uri.rawFragment).flatMap { it.split('&') }.filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore('='), Charsets.UTF_8) to URLDecoder.decode(it.substringAfter('=', ""), Charsets.UTF_8) }
    }

    // 48 random bytes in unpadded Base64url give 64 characters, inside codeVerifierSizeRange and
    // drawn only from codeVerifierSymbols.
    private fun randomVerifier(): String = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(48).also { SecureRandom().nextBytes(it) })
  }
}

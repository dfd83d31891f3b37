package com.intellij.httpClient.http.request.run.preScript

/**
 * The cryptographic helpers handed to a pre-request script on Rhino (`__args.cryptoSupport`). The bundled scripts
 * offer none of them yet, so it has no members.
 */
class HttpClientPreScriptCryptoSupport

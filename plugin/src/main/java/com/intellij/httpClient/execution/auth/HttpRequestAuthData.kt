package com.intellij.httpClient.execution.auth

/**
 * Credentials given in a request's `Authorization: <scheme> <user> <password>` header: the scheme
 * they are for and the credentials themselves.
 */
class HttpRequestAuthData(val scope: HttpRequestAuthScope, val authCredentials: HttpRequestAuthCredentials)

/** The authentication scheme credentials apply to, as written ("Basic", "Digest"). */
class HttpRequestAuthScope(val schemeName: String)

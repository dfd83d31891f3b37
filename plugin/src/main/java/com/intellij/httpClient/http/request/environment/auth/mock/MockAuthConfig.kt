package com.intellij.httpClient.http.request.environment.auth.mock

/** A mock auth configuration: its token and id token are given as they are, with no request. */
data class MockAuthConfig(val token: String, val idToken: String?)

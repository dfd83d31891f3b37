/*
 * Carries a request's method, debug flag and optional scheme together.
 */
package com.intellij.httpClient.execution.common

data class RequestContext(val method: String, val debugMode: Boolean, val scheme: String?)

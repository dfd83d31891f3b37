/*
 * Holds a handler method's name together with its file name and container name.
 */
package com.intellij.httpClient.js.http.request.environment

internal data class HttpClientHandlerMethodDescription(val name: String, val fileName: String, val containerName: String)

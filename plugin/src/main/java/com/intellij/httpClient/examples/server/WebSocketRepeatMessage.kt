/*
 * JSON shape of a repeat request; the handler treats a null repeat as one reply.
 */
package com.intellij.httpClient.examples.server

internal data class WebSocketRepeatMessage(val message: String?, val repeat: Int? = null)

/*
 * Defines file-private constants for the WebSocket display name, the wait for the socket to open,
 * and error separator text.
 */
package com.intellij.httpClient.websocket

private const val WEBSOCKET_PRESENTABLE_NAME = "WebSocket"
private const val WAIT_FOR_OPEN_SOCKET = 2000L
private const val ERROR_OPEN_CONNECTION_INFO = "_________________________________"

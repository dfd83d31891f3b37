package com.intellij.httpClient.execution.impl

object HttpRequestHandlerUtil {
  /** Whether a body of [mimeType] is JSON (`application/json`, `…+json`). */
  @JvmStatic
  fun isJsonMimeType(mimeType: String?): Boolean = mimeType != null && HttpRequestHandler.extensionForMimeType(mimeType) == "json"
}

package com.intellij.httpClient.http.request.run

import com.intellij.httpClient.execution.common.CommonClientResponse

object HttpClientResponseHandlerExecutorUtil {
  /** Whether the content type of [response] says JSON (`application/json`, `…+json`, `text/json`), so scripts get its body parsed. */
  @JvmStatic
  fun isLikelyJsonMimeType(response: CommonClientResponse): Boolean =
    HttpClientSession.of(response).contentType.mimeType?.lowercase()?.endsWith("json") == true
}

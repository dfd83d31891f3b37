@file:JvmName("HttpInplacePdfResponsePresentationKt")

package com.intellij.httpClient.http.request.run.console.presentations.inPlace

import com.intellij.httpClient.execution.common.CommonClientResponseBody

/**
 * A non-binary body or a missing type hint gives false, never null.
 */
fun isPdf(body: CommonClientResponseBody): Boolean {
  return body is CommonClientResponseBody.Binary && body.fileHint?.fileTypeHint?.let { ft -> ft is PdfFileType } ?: false
}

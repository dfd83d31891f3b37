package com.intellij.httpClient.http.request

import com.intellij.openapi.util.NlsSafe
import com.intellij.openapi.util.TextRange

/**
 * A declared request name and where it is written.
 */
data class HttpRequestNameElement(@NlsSafe val name: String, val rangeInElement: TextRange)

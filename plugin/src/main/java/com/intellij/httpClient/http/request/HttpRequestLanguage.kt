/*
 * Declares the language that HTTP request files are parsed as.
 */
package com.intellij.httpClient.http.request

import com.intellij.lang.Language

object HttpRequestLanguage : Language("HTTP Request")

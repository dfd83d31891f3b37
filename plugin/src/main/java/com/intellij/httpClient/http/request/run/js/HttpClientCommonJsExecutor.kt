/*
 * Declares one suspending contract for running a script with an optional log printer, request
 * elements and global variables, yielding a string-to-string map or null.
 */
package com.intellij.httpClient.http.request.run.js

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider

interface HttpClientCommonJsExecutor {
  suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int,
  ): Map<String, String>?
}

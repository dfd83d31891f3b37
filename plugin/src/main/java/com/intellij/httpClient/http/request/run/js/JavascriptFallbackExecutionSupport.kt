package com.intellij.httpClient.http.request.run.js

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer

/**
 * Optional application service: another JavaScript engine for request scripts. When none is
 * registered, scripts run on the built-in GraalVM executors.
 */
interface JavascriptFallbackExecutionSupport {
  /** The executor of the pre-request scripts written in (or referenced from) [sourceFile]. */
  fun preScriptExecutor(sourceFile: VirtualFile): HttpClientCommonJsExecutor

  /**
   * The executor of a response handler script that starts at line [sourceLineOffset] of [sourceFile],
   * for the request [pointerToOriginalElement] sent with [requestMethod].
   */
  fun responseHandler(
    project: Project,
    sourceFile: VirtualFile,
    sourceLineOffset: Int,
    substitutor: HttpRequestVariableSessionSubstitutor,
    pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
    requestMethod: String,
  ): HttpClientResponseHandlerExecutor
}

package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer

/**
 * The built-in (GraalVM) executor of a response handler script: it holds what the script runs with,
 * the project, the script's file and first line, the request and its substitutor, and the method.
 */
class HttpClientGraalVmJsResponseHandler private constructor(
  val project: Project,
  val sourceFile: VirtualFile,
  val sourceLineOffset: Int,
  val pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
  val substitutor: HttpRequestVariableSessionSubstitutor,
  val requestMethod: String,
) : HttpClientResponseHandlerExecutor {
  companion object {
    fun create(
      project: Project,
      sourceFile: VirtualFile,
      sourceLineOffset: Int,
      pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
      substitutor: HttpRequestVariableSessionSubstitutor,
      requestMethod: String,
    ): HttpClientResponseHandlerExecutor =
      HttpClientGraalVmJsResponseHandler(project, sourceFile, sourceLineOffset, pointerToOriginalElement, substitutor, requestMethod)
  }
}

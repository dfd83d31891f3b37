/*
 * Picks the script engine each time an executor is asked for, so changing the registry key takes
 * effect from the next script on. On Rhino, each pre-request run gets a new
 * HttpClientPreScriptExecutor, which is closed when the run ends. Response handlers come from the
 * Rhino or GraalVM factory, and only the GraalVM one is given the request method.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.js.JavascriptFallbackExecutionSupport
import com.intellij.httpClient.http.request.run.js.graalvm.HttpClientGraalVmExecutor
import com.intellij.httpClient.http.request.run.js.graalvm.HttpClientGraalVmJsResponseHandler
import com.intellij.httpClient.http.request.run.preScript.HttpClientPreScriptExecutor
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer

/**
 * Picks the engine of request scripts by the registry key `http.client.js.rhino`: on, Rhino; off, the built-in
 * GraalVM executors, as when no such service is registered.
 */
class HttpClientRhinoExecutionSupport : JavascriptFallbackExecutionSupport {
  /**
   * A getter with no cached value: the registry is read again on every access, and each factory
   * method reads it once per call.
   */
  private val isRhino: Boolean
    get() = Registry.`is`("http.client.js.rhino")

  override fun preScriptExecutor(sourceFile: VirtualFile): HttpClientCommonJsExecutor {
    // A GraalVM executor is built for each source file, and its execute creates and closes a
    // context on every run.
    if (!isRhino) return HttpClientGraalVmExecutor(sourceFile)
    return object : HttpClientCommonJsExecutor {
      // Rhino binds its context to the thread: the executor runs and is closed on the caller's thread.
      override suspend fun execute(script: String,
                                   logPrinter: HttpClientOutputPrinter?,
                                   requestElementsProvider: HttpClientRequestElementsProvider,
                                   globalVariables: HttpRequestGlobalContext.HttpClientVariables,
                                   sourceLineOffset: Int): Map<String, String> {
        // A new executor for each call, so nothing from one script run carries over into the next.
        val executor = HttpClientPreScriptExecutor()
        try {
          return executor.execute(script, logPrinter, requestElementsProvider, globalVariables, sourceFile, sourceLineOffset)
        }
        finally {
          // Runs whether execute returns or throws, so a failing script still releases its
          // executor.
          executor.close()
        }
      }
    }
  }

  /**
   * The Rhino factory takes no request method, and both factories take the element pointer before
   * the substitutor, which is the reverse of this method's parameter order.
   */
  override fun responseHandler(project: Project,
                               sourceFile: VirtualFile,
                               sourceLineOffset: Int,
                               substitutor: HttpRequestVariableSessionSubstitutor,
                               pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
                               requestMethod: String): HttpClientResponseHandlerExecutor =
    if (isRhino) HttpClientRhinoResponseHandler.create(project, sourceFile, sourceLineOffset, pointerToOriginalElement, substitutor)
    else HttpClientGraalVmJsResponseHandler.create(project, sourceFile, sourceLineOffset, pointerToOriginalElement, substitutor, requestMethod)
}

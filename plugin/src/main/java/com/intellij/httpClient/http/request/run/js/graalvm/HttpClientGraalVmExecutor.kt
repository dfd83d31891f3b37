package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.vfs.VirtualFile
import org.graalvm.polyglot.proxy.ProxyObject

/**
 * Runs a pre-request script of [sourceFile] on GraalVM JavaScript, with the `client` and `request` that the bundled
 * `js-graalvm-pre-script-handler.js` sets up. It returns the variables the script set on the request; once the script
 * has run without error, the global variables are replaced with the ones it left on `client.global`.
 */
class HttpClientGraalVmExecutor(private val sourceFile: VirtualFile) : HttpClientGraalVmJsHandler(), HttpClientCommonJsExecutor {
  override suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int,
  ): Map<String, String>? {
    printer = logPrinter
    return createContext().use { jsContext ->
      jsContext.run { context ->
        try {
          val arguments = requestArguments(requestElementsProvider) + ("global" to ProxyObject.fromMap(globalVariables.all))
          val result = context.runScript("js-graalvm-pre-script-handler.js", arguments, script, sourceFile, sourceLineOffset)
          val global = result.variables("globals")
          globalVariables.clearAll()
          global.forEach(globalVariables::set)
          result.variables("variables")
        }
        finally {
          context.close()
        }
      }
    }
  }
}

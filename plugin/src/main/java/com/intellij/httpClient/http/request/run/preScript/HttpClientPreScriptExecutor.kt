/*
 * Runs a pre-request JavaScript handler in Rhino and turns its result into request variables.
 * execute compiles a prelude and the user script, then enters a Rhino Context on the current
 * thread. It runs the prelude with an __args object holding the printer, request elements, a
 * crypto helper and the global variables, then runs the script module and calls its jsHandler. The
 * handler's client object replaces the global variables, and its request object gives the returned
 * map. The Context stays entered after execute returns, so close must follow on the same thread.
 */
package com.intellij.httpClient.http.request.run.preScript

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoHandler
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoReader
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.ArrayUtil
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject
import java.util.function.Consumer

class HttpClientPreScriptExecutor : HttpClientRhinoHandler() {
  /**
   * Returns the variables the handler put on request.variables.vars, as strings. It throws
   * ExecutionException when jsHandler is missing or returns an object of the wrong shape.
   * Cancellation is checked between the compile, run and read phases.
   */
  fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceFile: VirtualFile,
    sourceLineOffset: Int
  ): Map<String, String> {
    setPrinter(logPrinter)

    val bootstrap = compilePrelude("js-rhino-pre-script-handler.js")

    val (jsModule, lineOffset) = initScript(
      script,
      "js-rhino-pre-script-handler-template.js",
      sourceFile, sourceLineOffset
    )

    ProgressManager.checkCanceled()

    // Context.enter binds a Context to this thread. Nothing in execute exits it, which is why
    // close exists.
    val context = Context.enter()
    context.languageVersion = Context.VERSION_ES6
    val baseScope = context.initStandardObjects()

    // The prelude runs with these Kotlin objects reachable as __args in baseScope. logPrinter
    // sends the toString of each logged value to stdout.
    runWithObjectInScope(baseScope, "__args", mapOf(
      "logPrinter" to Consumer<Any?> { printStdout(it.toString()) },
      "elementsProvider" to requestElementsProvider,
      "cryptoSupport" to HttpClientPreScriptCryptoSupport(),
      "global" to globalVariables.toVariablesArray(baseScope)
    )) {
      bootstrap.exec(context, baseScope)
    }

    val (scope, modules) = prepareAndExec(context, jsModule, baseScope)

    ProgressManager.checkCanceled()

    // The script module must leave a callable jsHandler in its scope. Any other value, including
    // undefined, stops execution.
    val jsHandler = scope["jsHandler", scope]
    if (jsHandler !is Function) {
      throwScriptInInvalidStateError()
    }

    try {
      val result = jsHandler.call(context, scope, scope, ArrayUtil.EMPTY_OBJECT_ARRAY)

      if (result !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      val requestResult = result["request"]
      if (requestResult !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      val globalVars = result["client"]
      if (globalVars !is NativeObject) {
        throwScriptInInvalidStateError()
      }

      ProgressManager.checkCanceled()

      val newGlobalVariables: Map<String, String> = HttpClientRhinoReader.readVariables(globalVars, scope)

      // Globals are replaced as a whole, not merged: a variable absent from the handler's client
      // object is removed.
      globalVariables.clearAll()
      for ((key, value) in newGlobalVariables) {
        globalVariables[key] = value
      }

      return requestResult.readVariables(scope)
    }
    catch (e: RhinoException) {
      // Rhino errors from the handler call are rethrown with positions mapped back to sourceFile,
      // using lineOffset and the loaded modules.
      throwRhinoExceptionWithCorrectPath(e, sourceFile.presentableUrl, lineOffset, modules)
    }
  }

  /**
   * Logs the failure to stderr and throws with the same message. Returning Nothing lets the checks
   * above smart-cast the values they test.
   */
  private fun throwScriptInInvalidStateError(): Nothing {
    printStderr(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
    throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.pre.request.handler.failed.on.execution"))
  }

  /**
   * Copies request.variables.vars entry by entry, applying toString to each key and value. A
   * missing or non-object level gives an empty map. For example, {variables:{vars:{token:'abc'}}}
   * yields token=abc.
   */
  private fun NativeObject.readVariables(scope: Scriptable): MutableMap<String, String> {
    val result = mutableMapOf<String, String>()

    (get("variables", scope) as? NativeObject)?.let { vars ->
      (vars.get("vars", scope) as? NativeObject)?.let { map ->

        for ((k, v) in map) {
          result[k.toString()] = v.toString()
        }
      }
    }

    return result
  }

  /**
   * Leaves the Rhino Context entered by execute. The null check keeps a call on a thread with no
   * entered Context from failing.
   */
  fun close() {
    if (Context.getCurrentContext() != null) {
      Context.exit()
    }
  }
}

/*
 * Pulls the results of an executed handler script out of the object it returned: string variables
 * from `global.vars`, and test entries from `tests`. `readTests` turns each usable entry into an
 * `HttpClientRhinoTest` bound to the same Rhino context. `readCreationPlace` maps the entry's
 * creation exception onto a line in the user's file.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptStackElement
import org.mozilla.javascript.Scriptable

object HttpClientRhinoReader {

  fun readVariables(result: NativeObject, scope: Scriptable): Map<String, String> {
    // If `global` or `vars` is missing or not an object, the result is an empty map; a null value
    // becomes the text "null".
    val varsFromResult = ((result["global", scope] as? NativeObject)?.get("vars") as? NativeObject) ?: return emptyMap()
    return varsFromResult.entries.associate { (k, v) -> k.toString() to (v?.toString() ?: "null") }
  }

  fun readTests(result: NativeObject, context: HttpClientRhinoContext, scope: Scriptable, sourceFileUrl: String?, lineOffset: Int, loadedModules: Set<String>): List<HttpClientTest> {
    val testsObject = result["tests", scope]

    if (testsObject !is NativeObject || testsObject.isEmpty()) {
      return emptyList()
    }
    return testsObject.keys.mapNotNull { key ->
      val alias = key.toString()
      val testContent = testsObject[key]!!
      // An entry whose value is not an object, or whose `func` is not a Function, is dropped
      // without an error.
      if (testContent !is NativeObject) return@mapNotNull null

      val testFunction = testContent["func"]
      if (testFunction !is Function) return@mapNotNull null

      val creationPlace = readCreationPlace(sourceFileUrl, lineOffset, testContent["creationException"])
      // With no usable stack frame, the test keeps `sourceFileUrl` and line -1, and
      // `getLocationHint` then gives no hint.
      val creationFileName = creationPlace?.fileName ?: sourceFileUrl
      HttpClientRhinoTest(alias, testFunction, context, creationFileName, creationPlace?.lineNumber ?: -1, lineOffset, loadedModules)
    }
  }

  private fun readCreationPlace(sourceFileUrl: String?, lineOffset: Int, jsObject: Any?): ScriptStackElement? {
    // To create a hint the stack element is normalized
    // to fit with the correct line ignoring the prelude and lines offset
    if (jsObject !is RhinoException) return null

    return jsObject.scriptStack.asSequence().mapNotNull {
      // prelude is not a part of the source code
      if (it.fileName == HttpClientRhinoHandler.preludeSourceName || it.lineNumber < 1) return@mapNotNull null
      if (it.fileName == HttpClientRhinoHandler.currentSourceName) {
        return@mapNotNull ScriptStackElement(sourceFileUrl ?: "jsHandler", it.functionName, (it.lineNumber) - lineOffset)
      }
      return@mapNotNull it
    }.firstOrNull()
  }
}

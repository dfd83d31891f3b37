/*
 * Turns the object returned by a Rhino script run into Kotlin values. It reads the string
 * variables stored under global.vars. It also builds a list of HttpClientRhinoTest entries from
 * tests. For each test, readCreationPlace takes the first usable frame of the stored creation
 * exception to locate where the test was declared.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.http.request.run.HttpClientTest
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.ScriptStackElement
import org.mozilla.javascript.Scriptable

internal object HttpClientRhinoReader {
  /**
   * Missing global or vars gives an empty map; keys are stringified and null values become the
   * text "null".
   */
  fun readVariables(result: NativeObject, scope: Scriptable): Map<String, String> {
    val globals = result.get("global", scope) as? NativeObject
    val variables = globals?.get("vars") as? NativeObject ?: return emptyMap()
    return buildMap {
      variables.entries.forEach { (k, v) -> put("$k", v?.toString() ?: "null") }
    }
  }

  fun readTests(result: NativeObject, context: Context, scope: Scriptable, sourceFileUrl: String?, lineOffset: Int, loadedModules: Set<String>): List<HttpClientTest> {
    val testsObjects = result.get("tests", scope) as? NativeObject
    // A missing or empty tests object yields no tests.
    if (testsObjects.isNullOrEmpty()) return emptyList()

    val tests = mutableListOf<HttpClientTest>()
    for (key in testsObjects.keys) { 
      val name = "$key"
      // Entries that are not objects, or that lack a func function, are skipped without error.
      val testObject = testsObjects[name]!! as? NativeObject ?: continue
      val func = testObject["func"] as? Function ?: continue
      // Without a creation place, the test falls back to the script URL and line -1.
      val creationPlace = readCreationPlace(sourceFileUrl, lineOffset, testObject["creationException"])
      tests.add(HttpClientRhinoTest(name,
                                    func,
                                    context,
                                    creationPlace?.fileName ?: sourceFileUrl,
                                    creationPlace?.lineNumber ?: -1,
                                    lineOffset,
                                    loadedModules))
    }
    return tests
  }

  private fun readCreationPlace(sourceFileUrl: String?, lineOffset: Int, jsObject: Any?) : ScriptStackElement? {
    // Anything other than a RhinoException, including null, yields no creation place.
    if (jsObject !is RhinoException) {
      return null
    }
    return jsObject.scriptStack.firstNotNullOfOrNull { stack ->
      when {
        stack.fileName == HttpClientRhinoHandler.preludeSourceName -> null // skipping prelude
        stack.lineNumber < 1 -> null // no line information, skip
        stack.fileName == HttpClientRhinoHandler.currentSourceName -> ScriptStackElement(sourceFileUrl ?: "jsHandler", stack.functionName, stack.lineNumber - lineOffset) // the js itself
        else -> stack // something from util module
      }
    }
  }
}

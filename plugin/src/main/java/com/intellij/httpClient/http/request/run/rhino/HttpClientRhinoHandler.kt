package com.intellij.httpClient.http.request.run.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.rhino.modules.RhinoModule
import com.intellij.openapi.vfs.VirtualFile
import org.mozilla.javascript.BaseFunction
import org.mozilla.javascript.Context
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.Script
import org.mozilla.javascript.ScriptRuntime
import org.mozilla.javascript.Scriptable
import org.mozilla.javascript.ScriptableObject

/**
 * What the Rhino script executors share: the bundled scripts (`js-rhino-*.js`), a prelude that sets up the script's
 * objects from `__args` and a template the script is placed in, which defines `jsHandler()`; the `.js` modules a
 * script imports (`import … from 'file'`, run in scopes of their own with `export`s); `client.log` output to
 * [printer]; and errors that name the script's file and lines.
 */
open class HttpClientRhinoHandler {
  @set:JvmName("updatePrinter")
  var printer: HttpClientOutputPrinter? = null

  fun setPrinter(printer: HttpClientOutputPrinter?) {
    this.printer = printer
  }

  fun printStdout(text: String) {
    printer?.print(text + "\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
  }

  fun printStderr(text: String) {
    printer?.print(text + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
  }

  /** The bundled script [name] after the library `js-rhino-stdlib.js`, compiled: it runs before the script and sets up its objects. */
  fun compilePrelude(name: String): Script =
    inContext { it.compileString(readTemplate("js-rhino-stdlib.js") + "\n" + readTemplate(name), preludeSourceName, 1, null) }

  /**
   * The [script] of [sourceFile] placed into the bundled [templateName], with its imports turned into module loads
   * line for line, and the number to take from a line of the result to get the line of [sourceFile]
   * ([sourceLineOffset] is the 0-based line the script starts at).
   */
  fun initScript(script: String, templateName: String, sourceFile: VirtualFile, sourceLineOffset: Int): Pair<ScriptModule, Int> {
    val template = readTemplate(templateName)
    val scriptLine = template.substringBefore(SCRIPT_PLACE).count { it == '\n' } + 1
    val lineOffset = scriptLine - 1 - sourceLineOffset
    return ScriptModule(template.replace(SCRIPT_PLACE, rewriteImports(script)), sourceFile.parent, sourceFile.presentableUrl, lineOffset) to lineOffset
  }

  /** Runs [block] while [scope] has an object [name] with [values] (the arguments of the bundled scripts). */
  fun <T> runWithObjectInScope(scope: Scriptable, name: String, values: Map<String, Any?>, block: () -> T): T {
    val context = Context.getCurrentContext()
    val arguments = context.newObject(scope)
    for ((key, value) in values) ScriptableObject.putProperty(arguments, key, Context.javaToJS(value, scope))
    ScriptableObject.putProperty(scope, name, arguments)
    try {
      return block()
    }
    finally {
      ScriptableObject.deleteProperty(scope, name)
    }
  }

  /**
   * Runs [module] in a scope of its own over [scope] (where the prelude set up the script's objects). Returns that
   * scope, where `jsHandler` now stands, and the modules the script loaded, by source name. A script that does not
   * compile throws an [ExecutionException] that names its line.
   */
  fun prepareAndExec(context: Context, module: ScriptModule, scope: Scriptable): Pair<Scriptable, Set<RhinoModule>> {
    val topScope = context.newObject(scope).apply { prototype = scope; parentScope = null }
    val loaded = linkedMapOf<String, Scriptable>()
    ScriptableObject.putProperty(topScope, "__import", Importer(module.directory, scope, loaded))
    try {
      context.evaluateString(topScope, module.source, currentSourceName, 1, null)
    }
    catch (e: RhinoException) {
      throwRhinoExceptionWithCorrectPath(e, module.url, module.lineOffset, loaded.keys)
    }
    return topScope to loaded.keys
  }

  /**
   * Throws [e] as an [ExecutionException] whose message names the script lines it went through: lines of the
   * script (the current source) are those of its file [url], shifted by [lineOffset]; lines of a loaded [modules]
   * file are its own; the prelude's are left out.
   */
  fun throwRhinoExceptionWithCorrectPath(e: RhinoException, url: String?, lineOffset: Int, modules: Set<RhinoModule>): Nothing {
    val frames = e.scriptStack.mapNotNull { frame ->
      when (frame.fileName) {
        currentSourceName -> Triple(frame.functionName, url ?: "jsHandler", frame.lineNumber - lineOffset)
        in modules -> Triple(frame.functionName, frame.fileName, frame.lineNumber)
        else -> null
      }
    }.ifEmpty {
      // A syntax error has no stack: its place is where the parser stopped.
      if (e.sourceName() == currentSourceName) listOf(Triple(null, url ?: "jsHandler", e.lineNumber() - lineOffset))
      else listOfNotNull(e.sourceName()?.takeIf { it in modules }?.let { Triple(null, it, e.lineNumber()) })
    }
    val lines = frames.map { (function, file, line) ->
      HttpClientExecutorBundle.message("rest.client.handler.script.runtime.full.error", function ?: "<anonymous>", file, line)
    }
    throw ExecutionException((listOf(e.details()) + lines).joinToString("\n"), e)
  }

  /** The script placed in its template, the directory its imports are found from, its file and line offset. */
  class ScriptModule(val source: String, val directory: VirtualFile?, val url: String, val lineOffset: Int)

  /** `__import(path)`: the exports of the module file at [path] from [directory], run once per handler. */
  private class Importer(private val directory: VirtualFile?, private val scope: Scriptable, private val loaded: MutableMap<String, Scriptable>) :
    BaseFunction() {
    override fun call(context: Context, callScope: Scriptable, thisObj: Scriptable?, args: Array<out Any?>): Any {
      val path = ScriptRuntime.toString(args, 0)
      val file = directory?.findFileByRelativePath(path)?.takeUnless { it.isDirectory } ?: directory?.findFileByRelativePath("$path.js")
                 ?: throw ScriptRuntime.constructError("Error", "Cannot find module '$path'")
      loaded[file.presentableUrl]?.let { return it }
      val exports = context.newObject(scope)
      loaded[file.presentableUrl] = exports
      val moduleScope = context.newObject(scope).apply { prototype = scope; parentScope = null }
      ScriptableObject.putProperty(moduleScope, "exports", exports)
      ScriptableObject.putProperty(moduleScope, "__import", Importer(file.parent, scope, loaded))
      context.evaluateString(moduleScope, rewriteExports(rewriteImports(String(file.contentsToByteArray(), file.charset))), file.presentableUrl, 1, null)
      return exports
    }
  }

  companion object {
    const val preludeSourceName: String = "js-rhino-prelude"
    const val currentSourceName: String = "jsHandler"

    /** Where a template takes the script. */
    private const val SCRIPT_PLACE = "/*SCRIPT*/"

    private val IMPORT = Regex("""\bimport\s+(?:([\w$]+)?\s*,?\s*(?:\*\s*as\s+([\w$]+)|\{([^}]*)})?\s*from\s*)?(['"])([^'"]+)\4\s*;?""")
    private val EXPORT_FUNCTION = Regex("""\bexport\s+function\s+([\w$]+)""")
    private val EXPORT_VARIABLE = Regex("""\bexport\s+(?:const|let|var)\s+([\w$]+)\s*=""")
    private val EXPORT_LIST = Regex("""\bexport\s*\{([^}]*)}\s*;?""")
    private val EXPORT_DEFAULT = Regex("""\bexport\s+default\s+""")

    private fun readTemplate(name: String): String =
      HttpClientRhinoHandler::class.java.getResourceAsStream(name)!!.use { String(it.readAllBytes(), Charsets.UTF_8) }

    private fun <T> inContext(block: (Context) -> T): T {
      val context = Context.enter()
      try {
        context.languageVersion = Context.VERSION_ES6
        return block(context)
      }
      finally {
        Context.exit()
      }
    }

    /** `import a, {b, c as d} from 'm'` and `import * as n from 'm'` become `var` lines over `__import('m')`, on as many lines. */
    private fun rewriteImports(text: String): String = IMPORT.replace(text) { match ->
      val (default, namespace, named, _, path) = match.destructured
      val module = "__import(\"$path\")"
      val names = listOfNotNull(default.ifEmpty { null }?.let { "$it = __m[\"default\"]" }, namespace.ifEmpty { null }?.let { "$it = __m" }) +
                  named.split(',').map { it.trim() }.filter { it.isNotEmpty() }.map {
                    "${it.substringAfter(" as ").trim()} = __m.${it.substringBefore(" as ").trim()}"
                  }
      val statement = if (names.isEmpty()) "$module;" else "var __m = $module, ${names.joinToString(", ")};"
      statement + "\n".repeat(match.value.count { it == '\n' })
    }

    /** `export function f`, `export const x =`, `export {a, b as c}` and `export default` write to `exports`, line for line. */
    private fun rewriteExports(text: String): String {
      var result = EXPORT_FUNCTION.replace(text) { "exports.${it.groupValues[1]} = ${it.groupValues[1]}; function ${it.groupValues[1]}" }
      result = EXPORT_VARIABLE.replace(result) { "var ${it.groupValues[1]} = exports.${it.groupValues[1]} =" }
      result = EXPORT_LIST.replace(result) { match ->
        match.groupValues[1].split(',').map { it.trim() }.filter { it.isNotEmpty() }.joinToString(" ") {
          "exports.${it.substringAfter(" as ").trim()} = ${it.substringBefore(" as ").trim()};"
        } + "\n".repeat(match.value.count { it == '\n' })
      }
      return EXPORT_DEFAULT.replace(result, "exports[\"default\"] = ")
    }
  }
}

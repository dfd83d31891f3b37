package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsExecutor
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.PolyglotException
import org.graalvm.polyglot.Source
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyIterable
import org.graalvm.polyglot.proxy.ProxyIterator
import org.graalvm.polyglot.proxy.ProxyObject
import kotlin.coroutines.cancellation.CancellationException

/**
 * Runs a pre-request script of [sourceFile] on GraalVM JavaScript. The script sees `client` (`global`
 * variables, `log`) and `request` (`variables`, `environment`, `body`, `url`, `headers`). It returns the
 * variables the script set on the request; once the script has run without error, the global
 * variables are replaced with the ones it left on `client.global`.
 */
class HttpClientGraalVmExecutor(private val sourceFile: VirtualFile) : HttpClientCommonJsExecutor {
  override suspend fun execute(
    script: String,
    logPrinter: HttpClientOutputPrinter?,
    requestElementsProvider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int,
  ): Map<String, String>? = coroutineScope {
    val context = newContext()
    // Closes the context once, when the script has run or, stopping the script, when the caller is cancelled.
    val closer = launch(start = CoroutineStart.UNDISPATCHED) {
      try { awaitCancellation() } finally { context.close(true) }
    }
    try {
      withContext(Dispatchers.IO) { run(context, script, logPrinter, requestElementsProvider, globalVariables, sourceLineOffset) }
    }
    finally {
      closer.cancel()
    }
  }

  private fun run(
    context: Context,
    script: String,
    printer: HttpClientOutputPrinter?,
    provider: HttpClientRequestElementsProvider,
    globalVariables: HttpRequestGlobalContext.HttpClientVariables,
    sourceLineOffset: Int,
  ): Map<String, String> {
    // The script works on copies, so a failing script changes nothing.
    val global = globalVariables.all.mapValuesTo(LinkedHashMap()) { it.value.toString() }
    val variables = LinkedHashMap<String, String>()
    // Objects and arrays are logged as JSON, anything else as JS turns it into a string.
    val display = context.eval(JS, "(v) => typeof v === 'object' && v !== null ? JSON.stringify(v) : String(v)")

    val client = members(
      "global" to members(
        "get" to function { global[it.string(0)] },
        "set" to procedure { global.assign(it.string(0), it.text(1)) },
        "isEmpty" to function { global.isEmpty() },
        "clear" to procedure { global.remove(it.string(0)) },
        "clearAll" to procedure { global.clear() },
      ),
      "log" to procedure { args ->
        printer?.print(args.joinToString(" ") { display.execute(it).asString() } + "\n", HttpClientOutputPrinter.TextType.NORMAL_OUTPUT)
      },
    )
    val request = members(
      "variables" to members(
        "get" to function { variables[it.string(0)] ?: provider.getSessionVariable(it.string(0)) },
        "set" to procedure { variables.assign(it.string(0), it.text(1)) },
      ),
      "environment" to members("get" to function { provider.getEnvironmentVariable(it.string(0)) }),
      "body" to rawAndSubstituted(provider.rawBody, provider.substitutedBody),
      "url" to rawAndSubstituted(provider.rawUrl, provider.substitutedUrl),
      "headers" to HeadersValue(provider.headers),
    )
    context.getBindings(JS).apply {
      putMember("client", client)
      putMember("request", request)
    }

    // Blank lines in front put the script's lines where they stand in the file, so error positions
    // are file positions.
    val source = Source.newBuilder(JS, "\n".repeat(sourceLineOffset) + script, sourceFile.presentableUrl).buildLiteral()
    try {
      context.eval(source)
    }
    catch (e: PolyglotException) {
      if (e.isCancelled) throw CancellationException("The pre-request script was cancelled")
      val line = e.sourceLocation?.startLine
      // A syntax error's message names its position already.
      val message = if (e.isSyntaxError) "${e.message}" else "${sourceFile.presentableUrl}${if (line != null) ":$line" else ""}: ${e.message}"
      printer?.print(message + "\n", HttpClientOutputPrinter.TextType.ERROR_OUTPUT)
      throw ExecutionException(message, e)
    }

    globalVariables.clearAll()
    for ((name, value) in global) {
      globalVariables.set(name, value)
    }
    return variables
  }

  /** `request.headers`: `for (const header of request.headers)` and `request.headers.getHeader(name)`. */
  private class HeadersValue(private val headers: Lazy<HttpClientRequestElementsProvider.Headers>) :
    ProxyObject by members("getHeader" to function { args -> headers.value.getHeader(args.string(0))?.let(::header) }),
    ProxyIterable {
    override fun getIterator(): Any = ProxyIterator.from(headers.value.map(::header).iterator())
  }

  private companion object {
    const val JS = "js"

    fun newContext(): Context = Context.newBuilder(JS)
      .option("engine.WarnInterpreterOnly", "false")
      .build()

    fun members(vararg members: Pair<String, Any?>): ProxyObject = ProxyObject.fromMap(hashMapOf(*members))

    fun function(body: (Array<out Value>) -> Any?) = ProxyExecutable { body(it) }

    /** A function whose result in JS is `null`. */
    fun procedure(body: (Array<out Value>) -> Unit) = ProxyExecutable { body(it); null }

    /** Setting a variable to `null` or `undefined` removes it. */
    fun MutableMap<String, String>.assign(name: String, value: String?) {
      if (value == null) remove(name) else put(name, value)
    }

    fun rawAndSubstituted(raw: Lazy<String?>, substituted: Lazy<String?>) =
      members("getRaw" to function { raw.value }, "getSubstituted" to function { substituted.value })

    fun header(header: HttpClientRequestElementsProvider.Headers.Header) = members(
      "name" to header.name,
      "getRawValue" to function { header.rawValue.value },
      "getSubstitutedValue" to function { header.substitutedValue.value },
    )

    /** The argument as text: a JS string as it is, `null`/`undefined`/missing as null, anything else as JS shows it. */
    fun Array<out Value>.text(index: Int): String? = getOrNull(index)?.text()

    fun Array<out Value>.string(index: Int): String = text(index) ?: ""

    fun Value.text(): String? = when {
      isNull -> null
      isString -> asString()
      else -> toString()
    }
  }
}

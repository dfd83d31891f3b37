package com.intellij.httpClient.http.request.run.js.graalvm

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomElement
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomList
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.PolyglotException
import org.graalvm.polyglot.Source
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.Proxy
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.coroutines.cancellation.CancellationException

/**
 * What the GraalVM script executors share: the bundled scripts (`js-graalvm-*.js`, [readJsHandlerTemplate]), a
 * context per run with a thread of its own, the files a script imports put where the context's file system reads
 * them, `client.log` output to [printer], and script errors turned into messages that name the script line.
 */
open class HttpClientGraalVmJsHandler {
  var printer: HttpClientOutputPrinter? = null

  /** The text of the bundled script [name]. */
  fun readJsHandlerTemplate(name: String): String =
    HttpClientGraalVmJsHandler::class.java.getResourceAsStream(name)!!.use { String(it.readAllBytes(), Charsets.UTF_8) }

  protected fun createContext(): HttpClientCommonJsContext<Context> {
    val executor = ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, LinkedBlockingQueue()) { task ->
      Thread(task, "HTTP Client GraalVM Script Executor").apply { isDaemon = true }
    }
    return JsContextCreator(executor, this)()
  }

  /** Runs [block] on the context's thread; if the caller is cancelled meanwhile, the context is closed, which stops the script. */
  protected suspend fun <R> HttpClientCommonJsContext<Context>.run(block: (Context) -> R): R = coroutineScope {
    var finished = false
    val stopper = launch(start = CoroutineStart.UNDISPATCHED) {
      try { awaitCancellation() } finally { if (!finished) context.close(true) }
    }
    try {
      withContext(asCoroutineContext()) { block(context) }
    }
    finally {
      finished = true
      stopper.cancel()
    }
  }

  /**
   * Runs the bundled module [handlerName], which sets up the script's objects over [args], then [script], a module
   * written in [sourceFile] from line [sourceLineOffset] on. Returns what the script left (`__result()`): global
   * variables, request variables, tests. A script that ends by `client.exit()` has run without error. [afterScript]
   * runs what the script left to run later (the subscribers of a streamed body) as part of the script.
   */
  @Throws(ExecutionException::class)
  protected fun Context.runScript(handlerName: String, args: Map<String, Any?>, script: String, sourceFile: VirtualFile, sourceLineOffset: Int,
                                  afterScript: () -> Unit = {}): Value {
    publishImports(script, sourceFile.parent, "", mutableSetOf())
    val log = HttpClientGraalVmLogSupport({ printer?.print(it, HttpClientOutputPrinter.TextType.NORMAL_OUTPUT) },
                                          { printer?.print(it, HttpClientOutputPrinter.TextType.NORMAL_OUTPUT) })
    getBindings(JS).putMember("__args", ProxyObject.fromMap(args + mapOf("log" to log, "kind" to KIND)))
    try {
      eval(module(readJsHandlerTemplate(handlerName), handlerName))
      // Blank lines in front put the script's lines where they stand in the file, so error positions are file positions.
      eval(module("\n".repeat(sourceLineOffset) + script, sourceFile.presentableUrl))
      afterScript()
    }
    catch (e: PolyglotException) {
      if (e.isCancelled || !getBindings(JS).hasMember("__result") || !getBindings(JS).getMember("__result").execute().getMember("exited").asBoolean()) {
        throw scriptError(e)
      }
    }
    return getBindings(JS).getMember("__result").execute()
  }

  /** The error of a script as the console shows it: the message, then the script lines it went through. */
  private fun scriptError(e: PolyglotException): Exception {
    if (e.isCancelled) return CancellationException("The script was cancelled")
    val frames = if (e.isSyntaxError) emptyList()
    else e.polyglotStackTrace.filter { it.isGuestFrame && it.sourceLocation != null && it.sourceLocation.source.name !in BUNDLED }
    return ExecutionException((listOf(e.message ?: e.toString()) + frames.map(StackFrameMessageFormatter)).joinToString("\n"), e)
  }

  /**
   * Puts each file that [script] imports (and the files those import), found from [directory], into the "temp" file
   * system under `/src`, at the path the context asks its file system for: the import's path from [referrer].
   */
  private fun publishImports(script: String, directory: VirtualFile?, referrer: String, published: MutableSet<String>) {
    for (specifier in IMPORT.findAll(script).map { it.groupValues[1] }) {
      if (specifier in BUNDLED) continue
      val path = (if (specifier.startsWith(".")) Path.of(referrer).resolveSibling(specifier) else Path.of(specifier)).normalize().toString()
      val file = directory?.findFileByRelativePath(path)?.takeUnless { it.isDirectory } ?: directory?.findFileByRelativePath("$path.js") ?: continue
      if (!published.add(path)) continue
      val text = String(file.contentsToByteArray(), file.charset)
      ApplicationManager.getApplication().invokeAndWait {
        ApplicationManager.getApplication().runWriteAction {
          var parent = VirtualFileManager.getInstance().getFileSystem("temp").findFileByPath("/")!!
          val names = "src/$path".split('/')
          for (name in names.dropLast(1)) parent = parent.findChild(name) ?: parent.createChildDirectory(this, name)
          (parent.findChild(names.last()) ?: parent.createChildData(this, names.last())).setBinaryContent(text.toByteArray())
        }
      }
      publishImports(text, directory, path, published)
    }
  }

  protected companion object {
    const val JS = "js"

    val BUNDLED = setOf("js-graalvm-stdlib.js", "js-graalvm-pre-script-handler.js", "js-graalvm-response-handler.js")

    /** The module named in `import … from 'path'`, `export … from 'path'` and `import 'path'`. */
    private val IMPORT = Regex("""\b(?:from|import)\s*['"]([^'"\n]+)['"]""")

    /** `__args.kind(value)`: how `client.log` prints a value of the XML DOM: "xml-list", "xml", or null for no DOM value. */
    private val KIND = ProxyExecutable { arguments ->
      when (arguments.firstOrNull()?.takeIf { it.isProxyObject }?.asProxyObject<Proxy>()) {
        is XmlDomList -> "xml-list"
        is XmlDomElement -> "xml"
        else -> null
      }
    }

    fun module(text: String, name: String): Source = Source.newBuilder(JS, text, name).mimeType("application/javascript+module").buildLiteral()

    /** `request` of a script over [provider]: the module builds it, `request.headers` is a [HeadersProxy]. */
    fun requestArguments(provider: HttpClientRequestElementsProvider): Map<String, Any?> =
      mapOf("provider" to provider, "headers" to HeadersProxy(provider))

    /** The variables a script left, name to text. */
    fun Value.variables(member: String): Map<String, String> =
      getMember(member).let { map -> map.memberKeys.associateWith { map.getMember(it).asString() } }
  }
}

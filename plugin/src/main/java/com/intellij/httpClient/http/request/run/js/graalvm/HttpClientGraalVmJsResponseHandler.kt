package com.intellij.httpClient.http.request.run.js.graalvm

import com.google.gson.Gson
import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutorUtil
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.HttpClientTest
import com.intellij.httpClient.http.request.run.HttpRequestExecutionHelperService
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpResponseExecutionResult
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.js.HttpClientCommonJsContext
import com.intellij.httpClient.http.request.run.js.graalvm.dom.xml.XmlDomDocument
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.run.rhino.HttpClientRhinoSubscribersHolder
import com.intellij.httpClient.http.request.substitutor.HttpRequestVariableSessionSubstitutor
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.graalvm.polyglot.Context
import org.graalvm.polyglot.PolyglotException
import org.graalvm.polyglot.Value
import org.graalvm.polyglot.proxy.ProxyExecutable
import org.graalvm.polyglot.proxy.ProxyObject
import org.xml.sax.InputSource
import java.io.StringReader
import javax.xml.parsers.DocumentBuilderFactory

/**
 * The built-in (GraalVM) executor of a response handler script: it runs the script with the `client`, `request` and
 * `response` that the bundled `js-graalvm-response-handler.js` sets up, and keeps its context open for the tests the
 * script defined until [close], which writes the global variables back if the script ran without error.
 */
class HttpClientGraalVmJsResponseHandler private constructor(
  val project: Project,
  val sourceFile: VirtualFile,
  val sourceLineOffset: Int,
  val pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
  val substitutor: HttpRequestVariableSessionSubstitutor,
  val requestMethod: String,
) : HttpClientGraalVmJsHandler(), HttpClientResponseHandlerExecutor {
  private var jsContext: HttpClientCommonJsContext<Context>? = null

  /** Set once the script has run without error. */
  private var succeeded = false

  override fun configureStdout(printer: HttpClientOutputPrinter) {
    this.printer = printer
  }

  @Throws(ExecutionException::class)
  override fun execute(session: HttpClientSession, response: CommonClientResponse, script: String, indicator: ProgressIndicator): HttpResponseExecutionResult {
    val jsContext = createContext().also { jsContext = it }
    val stream = session.content as? CommonClientResponseBody.TextStream
    val subscribers = mutableListOf<Subscriber>()
    return runBlocking {
      jsContext.run { context ->
        val arguments = requestArguments(HttpClientRequestElementsProvider(pointerToOriginalElement, substitutor)) + mapOf(
          "global" to ProxyObject.fromMap(HttpRequestGlobalContext.getInstance(project).global.all),
          "status" to session.statusCode,
          "mimeType" to session.contentType.mimeType,
          "charset" to session.contentType.charset,
          "responseHeaders" to Gson().toJson(session.headers.headers.map { listOf(it.name, it.value) }),
          "isJson" to HttpClientResponseHandlerExecutorUtil.isLikelyJsonMimeType(response),
          "body" to body(session),
          "isStreaming" to (stream != null),
          "subscribe" to ProxyExecutable { (lines, function, onFinish) -> subscribers.add(Subscriber(lines.asBoolean(), function, onFinish)) },
        )
        val tests = context.runScript("js-graalvm-response-handler.js", arguments, script, sourceFile, sourceLineOffset) {
          stream?.let { runSubscribers(it, subscribers, indicator) }
        }.getMember("tests")
        succeeded = true
        HttpResponseExecutionResult((0 until tests.arraySize).map { index ->
          val test = tests.getArrayElement(index)
          GraalVmTest(test.getMember("name").asString(), test.getMember("func"), test.getMember("func").sourceLocation?.startLine)
        })
      }
    }
  }

  override fun close() {
    val jsContext = jsContext ?: return
    runBlocking {
      jsContext.run { context ->
        try {
          if (succeeded) {
            val globals = context.getBindings(JS).getMember("__result").execute().variables("globals")
            HttpRequestGlobalContext.getInstance(project).global.apply {
              clearAll()
              globals.forEach { (name, value) -> set(name, value) }
            }
          }
        }
        finally {
          context.close()
        }
      }
    }
    jsContext.close()
  }

  /** `response.body` as the bundled module gets it: the text (which it parses for JSON), an XML DOM for XML, null for a body that is not text. */
  private fun body(session: HttpClientSession): Any? {
    val text = (session.content as? CommonClientResponseBody.Text)?.content ?: return null
    if (session.contentType.mimeType?.lowercase()?.endsWith("xml") != true) return text
    return runCatching { XmlDomDocument(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(InputSource(StringReader(text)))) }
      .getOrDefault(text)
  }

  /** A function the script subscribed to a streamed body (`response.body.onEachLine`, `onEachMessage`), and its finish function. */
  private class Subscriber(val lines: Boolean, val function: Value, val onFinish: Value)

  /**
   * Calls each subscriber with every line or message of [stream] and a sender of client messages (`webSocket.send(text)`),
   * then its finish function; they run side by side on the script's thread until the stream ends.
   */
  private fun runSubscribers(stream: CommonClientResponseBody.TextStream, subscribers: List<Subscriber>, indicator: ProgressIndicator) = runBlocking {
    val values = HttpClientRhinoSubscribersHolder(stream.content, indicator, stream.clientMessagesStream)
    val sender = HttpClientRhinoSubscribersHolder.Sender(stream.clientMessagesStream)
    for (subscriber in subscribers) launch {
      (if (subscriber.lines) values.lines else values.contents).collect { subscriber.function.execute(it, sender) }
      if (subscriber.onFinish.canExecute()) subscriber.onFinish.executeVoid()
    }
  }

  /** A `client.test(name, function)` of the script: runs the function in the script's context; [line] is where it is written. */
  private inner class GraalVmTest(override val name: String, private val function: Value, private val line: Int?) : HttpClientTest {
    override suspend fun run() {
      jsContext!!.run {
        try {
          function.executeVoid()
        }
        catch (e: PolyglotException) {
          throw ExecutionException(e.message, e)
        }
      }
    }

    override fun getLocationHint(): String? =
      line?.let { HttpRequestExecutionHelperService.getInstance()?.getTestLocationHint(sourceFile.presentableUrl, it - 1) }
  }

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

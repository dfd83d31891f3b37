/*
 * Runs a response-handler script in Rhino against a received HTTP response and turns the object
 * the script returns into test results and updated global variables. execute compiles a prelude
 * and the user script, then enters a Rhino Context on the handler's own Rhino context. It passes
 * response data and callbacks through an `__args` scope object, calls the script's `jsHandler`
 * function and, for streaming bodies, waits for subscribers. Writing variables back is deferred
 * into onContextClosing, which close runs before exiting the Context, so the new variables take
 * effect only once close is called after execute. Both methods run through supervisorRunBlocking,
 * which creates that Rhino context once and then reuses it.
 */
package com.intellij.httpClient.http.request.run.rhino

import com.intellij.execution.ExecutionException
import com.intellij.httpClient.execution.HttpClientExecutorBundle
import com.intellij.httpClient.execution.common.CommonClientResponse
import com.intellij.httpClient.execution.common.CommonClientResponseBody
import com.intellij.httpClient.http.request.HttpRequestVariableSubstitutor
import com.intellij.httpClient.http.request.psi.HttpRequest
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutor
import com.intellij.httpClient.http.request.run.HttpClientResponseHandlerExecutorUtil
import com.intellij.httpClient.http.request.run.HttpClientSession
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext
import com.intellij.httpClient.http.request.run.HttpResponseExecutionResult
import com.intellij.httpClient.http.request.run.console.HttpClientOutputPrinter
import com.intellij.httpClient.http.request.run.preScript.HttpClientRequestElementsProvider
import com.intellij.httpClient.http.request.run.rhino.modules.RhinoModule
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.util.ArrayUtil
import java.util.function.BiConsumer
import java.util.function.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.NativeObject
import org.mozilla.javascript.RhinoException
import org.mozilla.javascript.WrappedException

/**
 * sourceLineOffset is passed to initScript so that error positions and test locations refer to
 * lines of scriptSourceFile rather than of the bare script text.
 */
class HttpClientRhinoResponseHandler internal constructor(
  private val myProject: Project,
  private val scriptSourceFile: VirtualFile,
  private val sourceLineOffset: Int,
  private val request: SmartPsiElementPointer<HttpRequest>,
  private val substitutor: HttpRequestVariableSubstitutor,
) : HttpClientRhinoHandler(), HttpClientResponseHandlerExecutor {

  /**
   * Assigned only after execute has a valid result object; if execute throws earlier it stays null
   * and close leaves the global variables untouched.
   */
  private var onContextClosing: (() -> Unit)? = null

  /** The thread and Rhino context that execute, the tests and close run on. */
  private var rhinoContext: HttpClientRhinoContext? = null

  override fun configureStdout(printer: HttpClientOutputPrinter) {
    this.printer = printer
  }

  /**
   * Rhino binds a Context to the thread that entered it, so this runs on the thread of the handler's
   * Rhino context, where execute ran; before execute it does nothing.
   */
  override fun close() {
    // rhinoContext is created lazily by supervisorRunBlocking, so a null value means no Rhino
    // context exists yet and there is nothing to close.
    val rhinoContext = rhinoContext ?: return
    supervisorRunBlocking {
    // The Context entered by execute is still active on this thread, so exiting it here pairs with
    // that enter; the guard skips the exit when no Context is current.
    if (Context.getCurrentContext() != null) {
      onContextClosing?.invoke()
      Context.exit()
    }
    }
    // Called after the block above has returned, so the Context has already been exited before its
    // Rhino context is released.
    rhinoContext.close()
  }

  @Throws(ExecutionException::class)
  override fun execute(
    session: HttpClientSession,
    response: CommonClientResponse,
    script: String,
    indicator: ProgressIndicator,
  ): HttpResponseExecutionResult {
    return supervisorRunBlocking {
      val bootstrap = compilePrelude("js-rhino-response-handler.js")

      // The returned line offset is reused below for reading tests and for mapping a
      // RhinoException back to the source file.
      val (jsModule, scriptLineOffset) = initScript(
        script,
        "js-rhino-response-handler-template.js",
        scriptSourceFile,
        sourceLineOffset
      )
      val startTime = System.currentTimeMillis()
      // This enter has no matching exit in this method: the Context stays active after execute
      // returns, and close exits it on the same thread.
      val context = Context.enter()
      context.languageVersion = Context.VERSION_ES6
      // Java strings and numbers (as an XML body's DOM gives them) come to the script as its own values.
      context.wrapFactory.isJavaPrimitiveWrap = false

      // Starts empty so that an exception raised before the modules load is still mapped, just
      // without module information.
      var modules: Set<RhinoModule> = emptySet()
      try {
        val scope = context.initStandardObjects()
        val variables = HttpRequestGlobalContext.getInstance(myProject).global
        val isJson = HttpClientResponseHandlerExecutorUtil.isLikelyJsonMimeType(response)
        // A Text body is exposed as responseBody, and a TextStream body gets a subscribers holder;
        // any other content leaves both null.
        val clientResponseBody = session.content as? CommonClientResponseBody.Text
        val responseBodyString = clientResponseBody?.content
        val clientResponseTextStream = session.content as? CommonClientResponseBody.TextStream
        val subscribersHolder = clientResponseTextStream?.let {
          HttpClientRhinoSubscribersHolder(clientResponseTextStream.content, indicator, it.clientMessagesStream)
        }

        // `cancelable` throws ExitScriptException carrying the client state the script passes in;
        // the two subscriber consumers do nothing when the body is not a stream, because
        // subscribersHolder is then null.
        runWithObjectInScope(scope, "__args", mapOf(
          "isJson" to isJson,
          "global" to variables.toVariablesArray(scope),
          "responseBody" to responseBodyString,
          "statusCode" to session.statusCode,
          "mimeType" to session.contentType.mimeType,
          "charset" to session.contentType.charset,
          "headers" to session.headers.toHeaderArray(),
          "cancelable" to Consumer<Any> { currentClientState -> throw ExitScriptException("Exit from script", currentClientState) },
          "logPrinter" to (Consumer<Any> { textToPrint -> printStdout(textToPrint.toString()) }),
          "linesSubscriberConsumer" to BiConsumer<Any, Any> { function, onFinishFunction ->
            subscribersHolder?.subscribeLines(this, context, scope, function, onFinishFunction)
          },
          "messagesSubscriberConsumer" to BiConsumer<Any, Any> { function, onFinishFunction ->
            subscribersHolder?.subscribeMessages(this, context, scope, function, onFinishFunction)
          },
          "isStreaming" to (session.content is CommonClientResponseBody.TextStream),
          "requestElementsProvider" to HttpClientRequestElementsProvider(
            this@HttpClientRhinoResponseHandler.request,
            substitutor
          )
        )) {
          // The prelude runs while `__args` is bound in the scope, before the user module is
          // executed.
          bootstrap.exec(context, scope)
        }
        val (topScope, loadedModules) = prepareAndExec(context, jsModule, scope)
        modules = loadedModules

        val handler = topScope["jsHandler", topScope]
        // The template is expected to define a function named jsHandler; anything else, including
        // an undefined value, fails the execution.
        if (handler !is Function) {
          printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
          throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        }

        // The handler must return a plain script object, which becomes the result unless a
        // subscriber exits early.
        val nativeObject = handler.call(context, topScope, topScope, ArrayUtil.EMPTY_OBJECT_ARRAY) as? NativeObject
        if (nativeObject == null) {
          printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
          throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
        }

        // A subscriber that exits the script through `cancelable` supplies the final client state
        val lateResultFromSubscribers: NativeObject? = try {
          subscribersHolder?.waitForSubscribers()
          null
        }
        catch (e: Throwable) {
          // Rhino wraps Java exceptions thrown from callbacks in WrappedException; only an
          // ExitScriptException thrown by `cancelable` is treated as an exit, and any other
          // failure is rethrown unchanged.
          val exitScriptException = (e as? WrappedException)?.cause as? ExitScriptException ?: throw e
          val currentClientState = exitScriptException.currentClientState
          if (currentClientState !is NativeObject) {
            printStderr(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
            throw ExecutionException(HttpClientExecutorBundle.message("rest.client.request.response.handler.failed.on.execution"))
          }
          // Once one subscriber has exited the script, the remaining subscriptions are cancelled.
          subscribersHolder?.cancelAll()
          currentClientState
        }
        // For example, if a line subscriber calls `cancelable` with state S, the result is S; if
        // no subscriber exits, the handler's returned object is used.
        val result = lateResultFromSubscribers ?: nativeObject

        onContextClosing = {
          variables.clearAll()
          val overriddenVariables = HttpClientRhinoReader.readVariables(result, topScope)
          for (entry in overriddenVariables.entries) {
            variables[entry.key] = entry.value
          }
        }

        // rhinoContext is non-null here because supervisorRunBlocking assigns it before running
        // this block.
        val tests = HttpClientRhinoReader.readTests(result, rhinoContext!!, topScope, scriptSourceFile.presentableUrl, scriptLineOffset, modules)

        HttpResponseExecutionResult(tests = tests)
      }
      catch (e: RhinoException) {
        // Rethrows the Rhino error with the presentable file path and the script and module line
        // offsets applied to its position.
        throwRhinoExceptionWithCorrectPath(e, scriptSourceFile.presentableUrl, scriptLineOffset, modules)
      }
      finally {
        // Runs on both success and failure, so the finished message is printed even when the
        // script throws.
        LOG.debug("Finished Rhino execution in ${System.currentTimeMillis() - startTime}ms")
        printer?.print("\n" + HttpClientExecutorBundle.message("rest.client.request.response.handler.finished.message"), HttpClientOutputPrinter.TextType.LOG_INFO_OUTPUT)
      }
    }
  }

  private fun <T> supervisorRunBlocking(action: suspend CoroutineScope.() -> T): T {
    // Blocks the calling thread until the action finishes on the handler's Rhino context; a failing
    // child coroutine does not cancel its siblings.
    return runBlocking {
      // Created on the first call and stored in the field, so close later runs on the same context
      // that execute used.
      val rhinoContext = rhinoContext ?: HttpClientRhinoContext.create { Context.enter() }.also { rhinoContext = it }
      withContext(rhinoContext.asCoroutineContext()) { supervisorScope(action) }
    }
  }

  /**
   * currentClientState is whatever the script passed to `cancelable`; execute accepts it only if
   * it is a NativeObject.
   */
  private class ExitScriptException(message: String, val currentClientState: Any?) : RuntimeException(message)

  companion object {
    private val LOG: Logger = Logger.getInstance(HttpClientRhinoResponseHandler::class.java)

    @JvmStatic
    fun create(
      project: Project,
      scriptSourceFile: VirtualFile,
      scriptLineOffset: Int,
      pointerToOriginalElement: SmartPsiElementPointer<HttpRequest>,
      substitutor: HttpRequestVariableSubstitutor,
    ): HttpClientRhinoResponseHandler {
      return HttpClientRhinoResponseHandler(project, scriptSourceFile, scriptLineOffset, pointerToOriginalElement, substitutor)
    }

    /**
     * Copies each header's name and value into the array form handed to the script as `headers`.
     */
    private fun HttpClientSession.HttpResponseHeaders.toHeaderArray(): Array<HttpResponseHeader> {
      return headers.map { HttpResponseHeader(it.name, it.value) }.toTypedArray()
    }
  }
}

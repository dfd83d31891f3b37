package com.intellij.httpClient.http.request.run.rhino

import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.ClientMessagesStream
import com.intellij.httpClient.execution.common.CommonClientResponseBody.TextStream.Message
import com.intellij.openapi.progress.ProgressIndicator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import com.intellij.httpClient.http.request.run.HttpResponseLine
import com.intellij.httpClient.http.request.run.TransformToLinesCollector
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import org.mozilla.javascript.Context
import org.mozilla.javascript.Function
import org.mozilla.javascript.Scriptable

/**
 * The functions a Rhino response handler script subscribes to a streamed body (`response.body.onEachLine`,
 * `onEachMessage`): each runs in the handler's coroutine scope, on the script's thread, and is called with every line
 * or message and a sender of client messages (`webSocket.send(text)`), then its finish function.
 */
class HttpClientRhinoSubscribersHolder(
  private val content: Flow<Message>,
  private val indicator: ProgressIndicator,
  private val clientMessagesStream: ClientMessagesStream?,
) {
  /** What a subscriber gets as `webSocket`: `send(text)` puts a client message on the stream. */
  class Sender(private val stream: ClientMessagesStream?) {
    fun send(text: String) {
      stream?.stream?.tryEmit(ClientMessagesStream.ClientMessage(text))
    }
  }

  private val subscriptions = mutableListOf<Deferred<Unit>>()

  /** The body's messages, until it closes or the run is cancelled (a GraalVM handler's subscribers read it too). */
  val contents: Flow<String>
    get() = content.takeWhile { it is Message.Content && !indicator.isCanceled }.map { (it as Message.Content).value }

  /** The body's lines, made whole from its messages. */
  val lines: Flow<String>
    get() = flow {
      val collector = FlowCollector<HttpResponseLine> { line -> line.text?.let { emit(it) } }
      content.collect(TransformToLinesCollector(collector, { indicator.isCanceled }, StringBuilder()))
    }

  fun subscribeLines(coroutineScope: CoroutineScope, context: Context, scope: Scriptable, function: Any, onFinish: Any) =
    subscribe(coroutineScope, context, scope, function, onFinish, lines)

  fun subscribeMessages(coroutineScope: CoroutineScope, context: Context, scope: Scriptable, function: Any, onFinish: Any) =
    subscribe(coroutineScope, context, scope, function, onFinish, contents)

  private fun subscribe(coroutineScope: CoroutineScope, context: Context, scope: Scriptable, function: Any, onFinish: Any, values: Flow<String>) {
    if (function !is Function) return
    val sender = Context.javaToJS(Sender(clientMessagesStream), scope)
    subscriptions += coroutineScope.async {
      values.collect { function.call(context, scope, scope, arrayOf(it, sender)) }
      (onFinish as? Function)?.call(context, scope, scope, arrayOf())
      Unit
    }
  }

  /** Waits until every subscriber has read the whole stream; the first that failed throws its error here. */
  suspend fun waitForSubscribers() {
    for (subscription in subscriptions) subscription.await()
  }

  fun cancelAll() {
    for (subscription in subscriptions) subscription.cancel()
  }
}

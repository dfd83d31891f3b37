package com.intellij.httpClient.http.request.run.js

import kotlinx.coroutines.asCoroutineDispatcher
import java.io.Closeable
import java.util.concurrent.ThreadPoolExecutor
import kotlin.coroutines.CoroutineContext

/**
 * A script engine's [context] with the one thread that uses it: code for the context runs in [asCoroutineContext].
 * Closing stops the thread.
 */
class HttpClientCommonJsContext<T>(val context: T, private val executor: ThreadPoolExecutor) : Closeable {
  private val dispatcher = executor.asCoroutineDispatcher()

  fun asCoroutineContext(): CoroutineContext = dispatcher

  override fun close() {
    executor.shutdown()
  }
}

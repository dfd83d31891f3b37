package com.intellij.httpClient.http.request.run.rhino

import com.intellij.concurrency.JobSchedulerImpl
import com.intellij.openapi.util.Disposer
import com.intellij.util.ConcurrencyUtil
import java.io.Closeable
import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.coroutineContext
import kotlin.math.max
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.withContext
import org.mozilla.javascript.Context

class HttpClientRhinoContext private constructor(
  private val context: Context,
  private val executor: ExecutorService,
) : Closeable {

  private val closed = AtomicBoolean(false)
  private val diagnosticDisposable = Disposer.newDisposable("HttpClientRhinoContext disposing tracker").also { Disposer.register(it, Disposer.newDisposable()) }

  companion object {

    private val count = AtomicInteger(0)
    /**
     * Never below one permit: 1 core gives max(1, 0) = 1, and 8 cores give 4.
     */
    private val tokensForExecutor: Semaphore = Semaphore(max(1, JobSchedulerImpl.getCPUCoresCount() / 2))

    suspend fun create(factory: () -> Context): HttpClientRhinoContext {
      // At most #cores/2 Rhino contexts exist at once; each one stays with its own single-thread executor.
      // The limit is process-wide, so it uses a semaphore instead of structured concurrency.
      tokensForExecutor.acquire()
      val executor = ConcurrencyUtil.newSingleThreadExecutor("HTTP Client Rhino Script Executor ${count.getAndIncrement()}")
      val executorContext = executor.asCoroutineDispatcher()
      // factory runs on the executor's own thread, the same single thread that later runs scripts
      // through asCoroutineContext(). If it fails, the executor and the permit are given back at once.
      return try {
        withContext(executorContext) {
          HttpClientRhinoContext(factory(), executor)
        }
      }
      catch (e: Throwable) {
        executor.shutdown()
        count.getAndDecrement()
        tokensForExecutor.release()
        throw e
      }
    }
  }

  fun asCoroutineContext(): CoroutineContext {
    // Each call wraps the same single-thread executor, so every script using this context runs on
    // one thread.
    return JSContextElement(context) + executor.asCoroutineDispatcher()
  }

  override fun close() {
    // compareAndSet makes close idempotent, so the shutdown, count decrement and permit release
    // happen once; a second release would raise the process-wide limit by one.
    if (closed.compareAndSet(false, true)) {
      executor.shutdown()
      count.getAndDecrement()
      Disposer.dispose(diagnosticDisposable)
      tokensForExecutor.release()
    }
  }
}

/**
 * Works only inside a coroutine that includes asCoroutineContext(); otherwise error() throws
 * IllegalStateException.
 */
suspend fun jsContext(): Context {
  return coroutineContext[JSContextElement.Key]?.jsContext ?: error("No JSContext in the current current coroutine context. Pass `HttpClientRhinoContext` to coroutine context")
}

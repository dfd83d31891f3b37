/*
 * Provides one shared bounded thread pool for HTTP client work and exposes it as a coroutine
 * dispatcher. Coroutines dispatched on `dispatcher` run on the pool's threads, and callers reach
 * the single service instance through getInstance.
 */
package com.intellij.httpClient.http.request

import com.intellij.concurrency.JobSchedulerImpl
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.util.concurrency.AppExecutorUtil
import java.util.concurrent.ExecutorService
import kotlin.jvm.JvmStatic
import kotlin.math.max
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

@Service
class HttpClientExecutorService {
  /**
   * The thread count is half the CPU cores, but never less than one. With 8 cores the pool gets 4
   * threads. With 1 core, 1 / 2 is 0, so max raises it to 1.
   */
  private val executor: ExecutorService = AppExecutorUtil.createBoundedApplicationPoolExecutor("HTTP Client Thread Pool", max(1, JobSchedulerImpl.getCPUCoresCount() / 2))
  val dispatcher: ExecutorCoroutineDispatcher = executor.asCoroutineDispatcher()

  companion object {
    @JvmStatic
    fun getInstance(): HttpClientExecutorService {
      return service()
    }
  }
}
